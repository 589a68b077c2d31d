package solberel.connectorinstaller.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the advanced dialog when its window is closed, as its Cancel button does.
 */
class AdvDialogCloser extends WindowAdapter {
    private final AdvDialog dialog;

    AdvDialogCloser(AdvDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only windowClosing is handled; the other window events keep WindowAdapter's empty handlers.
     */
    public void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
