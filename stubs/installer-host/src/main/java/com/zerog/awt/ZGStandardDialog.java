// Stand-in for the installer host's ZGStandardDialog: a message dialog with one button, which
// closes it; getLastButtonPressed() is then 1.
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZGStandardDialog extends Dialog implements ActionListener {

    private Button button = new Button("OK");

    private int lastButtonPressed = 0;

    public ZGStandardDialog(Frame owner, String message, String detail) {
        super(owner);
        add(new Label(message), BorderLayout.CENTER);
        if (detail != null && !detail.equals("")) {
            add(new Label(detail), BorderLayout.NORTH);
        }
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button);
        add(buttons, BorderLayout.SOUTH);
        button.addActionListener(this);
    }

    public void setDefaultButtonLabel(String label) {
        button.setLabel(label);
    }

    public int getLastButtonPressed() {
        return lastButtonPressed;
    }

    public void show() {
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }

    public void actionPerformed(ActionEvent e) {
        lastButtonPressed = 1;
        setVisible(false);
    }
}
