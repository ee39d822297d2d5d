package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A read-only table that shows the full text of a cell as its tooltip.
 */
public class AttributeTable extends JTable {

    /**
     * Creates an empty table.
     */
    public AttributeTable() {
        setFillsViewportHeight(true);
    }

    /**
     * Creates a table showing the given model.
     */
    public AttributeTable(TableModel model) {
        super(model);
        setFillsViewportHeight(true);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        final int row = rowAtPoint(event.getPoint());
        final int column = columnAtPoint(event.getPoint());
        if (row < 0 || column < 0) {
            return null;
        }
        final Object value = getValueAt(row, column);
        return value != null ? value.toString() : null;
    }
}
