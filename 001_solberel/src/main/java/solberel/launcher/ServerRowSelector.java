package solberel.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a row of the servers table makes that row's server the one the buttons act on.
 */
class ServerRowSelector extends MouseAdapter {
    private GUIView view;

    ServerRowSelector(GUIView view) {
        this.view = view;
    }

    public void mouseClicked(MouseEvent e) {
        int row = view.serversTbl.rowAtPoint(e.getPoint());
        // A click below the last row gives -1 and changes nothing.
        if (row != -1) {
            view.selectedrow = row;
            view.setServer((String)view.tablemodel.getValueAt(row, 0));
        }
    }
}
