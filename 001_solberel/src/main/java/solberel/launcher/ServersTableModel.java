package solberel.launcher;

import solberel.launcher.utils.SortableTableModel;

/**
 * The rows of the servers table; its cells are not edited.
 */
public class ServersTableModel extends SortableTableModel {

    public ServersTableModel(String[] columns) {
        super(columns);
    }

    public boolean isCellEditable(int row, int column) {
        // No cell is editable, so a double click never opens an editor.
        return false;
    }

    public void removeAllRows() {
        // Every row is removed; the columns are kept.
        setRowCount(0);
    }
}
