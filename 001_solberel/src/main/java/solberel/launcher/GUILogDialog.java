/*
 * Shows a message or a log file in a read-only scrolled text area with a Close button. Each
 * constructor fills the text first, then open builds, sizes, centres and shows the dialog. Because
 * the dialog is modal, setVisible(true) blocks the caller until the dialog is closed, so creating
 * one waits for the user.
 */
package solberel.launcher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solberel.util.RB;

/**
 * A modal dialog over the launcher window that shows a text, or the content of a log file, and
 * opens as soon as it is made.
 */
public class GUILogDialog extends JDialog {
    JTextArea textArea = new JTextArea();

    public GUILogDialog(Frame owner, String title, String message) {
        super(owner, title, true);
        textArea.setText(message);
        open(owner);
    }

    /**
     * Reads the whole file with the platform charset. A read failure throws before anything is
     * shown.
     */
    public GUILogDialog(Frame owner, String title, File log) throws IOException {
        super(owner, title + " - " + log.getAbsolutePath(), true);
        textArea.setText(new String(Files.readAllBytes(log.toPath())));
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        open(owner);
    }

    private void open(Frame owner) {
        textArea.setEditable(false);
        // Putting the caret at the end scrolls the view to the last lines, which in a log are the
        // newest.
        textArea.setCaretPosition(textArea.getDocument().getLength());
        JScrollPane scroll = new JScrollPane(textArea);
        // This is the preferred size of the scroll pane, not of the dialog; pack adds the button
        // row and borders around it.
        scroll.setPreferredSize(new Dimension(640, 360));
        JButton closeBtn = new JButton(RB.getString(GUILogDialog.class, "GUILogDialog.CloseButton"));
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeBtn);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The window's close box disposes the dialog just as the Close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }
}
