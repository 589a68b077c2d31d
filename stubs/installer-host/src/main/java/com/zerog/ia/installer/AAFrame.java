// Stand-in for the installer host's installer window: one panel at a time under its title, with
// the navigation bar below. The window itself is made only when first needed (it needs a display).
package com.zerog.ia.installer;

import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class AAFrame implements GUIAccess, ActionListener {

    private NavigationPanel navigationPanel = new NavigationPanel();

    private JFrame frame;

    private JLabel title = new JLabel();

    private boolean nextPressed;

    public AAFrame() {
        navigationPanel.getNextButton().addActionListener(this);
        title.setFont(new Font("Dialog", Font.BOLD, 16));
    }

    public NavigationPanel getNavigationPanel() {
        return navigationPanel;
    }

    public synchronized Frame getFrame() {
        if (frame == null) {
            frame = new JFrame("Installer");
            frame.setFont(new Font("Dialog", Font.PLAIN, 12));
            frame.setForeground(Color.black);
            frame.getContentPane().add(title, BorderLayout.NORTH);
            frame.getContentPane().add(navigationPanel, BorderLayout.SOUTH);
            frame.setSize(560, 420);
        }
        return frame;
    }

    public void showPanel(Component panel, String panelTitle) {
        JFrame f = (JFrame)getFrame();
        BorderLayout layout = (BorderLayout)f.getContentPane().getLayout();
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
            f.getContentPane().remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        f.getContentPane().add(panel, BorderLayout.CENTER);
        title.setText(panelTitle);
        navigationPanel.getNextButton().setEnabled(true);
        f.validate();
        f.repaint();
        f.setVisible(true);
    }

    /**
     * Blocks until Next is pressed.
     */
    public synchronized void waitForNext() throws InterruptedException {
        nextPressed = false;
        while (!nextPressed) {
            wait();
        }
    }

    public synchronized void actionPerformed(ActionEvent e) {
        nextPressed = true;
        notifyAll();
    }

    public void close() {
        if (frame != null) {
            frame.dispose();
        }
    }
}
