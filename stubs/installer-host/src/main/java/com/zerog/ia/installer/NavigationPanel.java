// Stand-in for the installer host's navigation bar under the panels of its installer window.
package com.zerog.ia.installer;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class NavigationPanel extends JPanel {

    private JButton nextButton = new JButton("Next");

    public NavigationPanel() {
        super(new FlowLayout(FlowLayout.RIGHT));
        add(nextButton);
    }

    public JButton getNextButton() {
        return nextButton;
    }
}
