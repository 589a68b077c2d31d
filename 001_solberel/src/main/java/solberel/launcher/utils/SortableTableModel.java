package solberel.launcher.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose rows can be sorted by the text of one column.
 */
public class SortableTableModel extends DefaultTableModel {

    public SortableTableModel(Object[] columnNames) {
        super(columnNames, 0);
    }

    /** Sorts the rows by the given model column; empty cells come first when ascending. */
    public void sortByColumn(final int column, final boolean ascending) {
        // The rows are sorted in place; each row is a Vector of cells.
        Collections.sort(getDataVector(), new Comparator() {
            public int compare(Object a, Object b) {
                Object x = ((Vector)a).elementAt(column);
                Object y = ((Vector)b).elementAt(column);
                // Cells compare as text, ignoring case, with null as "", so "10" sorts before "9".
                int c = String.valueOf(x == null ? "" : x).compareToIgnoreCase(String.valueOf(y == null ? "" : y));
                return ascending ? c : -c;
            }
        });
        // The whole table is redrawn, and row indexes held elsewhere no longer name the same rows.
        fireTableDataChanged();
    }
}
