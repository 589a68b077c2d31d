// Stand-in for the installer host's internal drop-down choice widget on Swing.
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ZeroGSwingChoice extends JPanel implements ZeroGChoice {

    private JComboBox box = new JComboBox();

    public ZeroGSwingChoice() {
        super(new BorderLayout());
        add(box, BorderLayout.CENTER);
    }

    public void addItem(String item) {
        box.addItem(item);
    }

    public void selectItem(String item) {
        box.setSelectedItem(item);
    }

    public void removeAll() {
        box.removeAllItems();
    }

    public String getSelectedText() {
        return (String)box.getSelectedItem();
    }

    public int getSelectedIndex() {
        return box.getSelectedIndex();
    }

    public void addItemListener(ItemListener l) {
        box.addItemListener(l);
    }
}
