/*
 * Renders every header cell with one shared label, restyled on each call from two view column
 * indexes that the header listener sets. The sort column is drawn bold and the pressed column with
 * a lowered bevel; -1 matches no column. Changes to either index show only after the header is
 * repainted.
 */
package solberel.launcher;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the header cells of a sortable table: raised, lowered while pressed, the sort column's
 * title in bold.
 */
public class TableHeaderRenderer implements TableCellRenderer {
    private JLabel label = new JLabel();
    private int pressedColumn = -1;
    private int selectedColumn = -1;

    public TableHeaderRenderer() {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public void setPressedColumn(int col) {
        this.pressedColumn = col;
    }

    public void setSelectedColumn(int col) {
        this.selectedColumn = col;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Because the label is shared, text, font and border are set on every call, or one cell's
        // style would carry into the next. The leading space keeps the title off the bevel edge.
        label.setText(value == null ? "" : " " + value);
        label.setBackground(UIManager.getColor("TableHeader.background"));
        Font font = table.getTableHeader().getFont();
        label.setFont(column == selectedColumn ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
        label.setBorder(column == pressedColumn ? BorderFactory.createLoweredBevelBorder()
                                                : BorderFactory.createRaisedBevelBorder());
        return label;
    }
}
