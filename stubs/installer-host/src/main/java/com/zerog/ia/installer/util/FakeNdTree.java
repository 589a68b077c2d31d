// Stand-in for the installer host's FakeNdTree: a check tree of the nodes its provider gives, on
// Swing. Clicking a node sends an ActionEvent whose source is the node, then an ItemEvent whose
// item is the node.
package com.zerog.ia.installer.util;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class FakeNdTree extends JPanel implements ItemSelectable {

    private FakeNdInstallPieceProvider provider;

    private ActionListener actionListener;

    private ItemListener itemListener;

    private int row;

    public FakeNdTree() {
        super(new GridBagLayout());
    }

    public void setProvider(FakeNdInstallPieceProvider provider) {
        this.provider = provider;
    }

    public void refresh() {
        removeAll();
        row = 0;
        if (provider != null) {
            addNodes(provider.getFirstRootNode(), 0);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.weighty = 1.0;
        add(new JPanel(), c);
        revalidate();
        repaint();
    }

    private void addNodes(Object node, int depth) {
        while (node != null) {
            final Object piece = node;
            final JCheckBox box = new JCheckBox(provider.getCellText(node, 0), provider.isChecked(node));
            box.setOpaque(false);
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nodeClicked(piece, box.isSelected());
                }
            });
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row++;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 1.0;
            c.insets = new Insets(0, 16 * depth, 0, 0);
            add(box, c);
            addNodes(provider.getFirstChild(node), depth + 1);
            node = provider.getNextSibling(node);
        }
    }

    private void nodeClicked(Object node, boolean checked) {
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
        }
        if (itemListener != null) {
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, node, checked ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    public void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }

    public Object[] getSelectedObjects() {
        return null;
    }
}
