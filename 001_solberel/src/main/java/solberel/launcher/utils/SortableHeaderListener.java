/*
 * Pressing a header marks that column pressed in the renderer. Releasing clears the mark, flips or
 * resets the direction, marks the column bold and has the table's model sort. That model must be a
 * SortableTableModel, or the cast fails.
 */
package solberel.launcher.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import solberel.launcher.TableHeaderRenderer;

/**
 * Sorts a table by the column whose header is clicked: ascending first, then the other way on
 * each further click of the same header.
 */
public class SortableHeaderListener extends MouseAdapter {
    private JTableHeader header;
    private TableHeaderRenderer renderer;
    private int lastColumn = -1;
    private boolean ascending;

    public SortableHeaderListener(JTableHeader header, TableHeaderRenderer renderer) {
        this.header = header;
        this.renderer = renderer;
    }

    public void mousePressed(MouseEvent e) {
        renderer.setPressedColumn(header.columnAtPoint(e.getPoint()));
        header.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        int col = header.columnAtPoint(e.getPoint());
        renderer.setPressedColumn(-1);
        // A release outside every column only undoes the pressed look; nothing is sorted.
        if (col == -1) {
            header.repaint();
            return;
        }
        // Clicks on columns 1, 1, 2 sort ascending, descending, then ascending.
        ascending = (col == lastColumn) ? !ascending : true;
        lastColumn = col;
        renderer.setSelectedColumn(col);
        header.repaint();
        // col is a view index, and it is converted because dragged columns make view order and
        // model order differ.
        JTable table = header.getTable();
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        ((SortableTableModel)table.getModel()).sortByColumn(table.convertColumnIndexToModel(col), ascending);
    }
}
