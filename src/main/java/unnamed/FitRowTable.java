/*
 * Keeps JTable row heights large enough for the preferred heights of the cell renderers, and
 * refits them after a model change, a data change or a look-and-feel update.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A JTable where the row heights adjust to the heights of its cells.
 */
public class FitRowTable extends JTable {
    /**
     * When true, refitRows sizes each row separately; when false, all rows share one height.
     */
    private boolean perRowFit = false;

    public FitRowTable() {
    }

    public FitRowTable(TableModel tableModel) {
        super(tableModel);
    }

    public FitRowTable(Object[][] objects, Object[] columnNames) {
        super(objects, columnNames);
    }

    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        refitRows();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        refitRows();
    }

    public void fitRowsIndividually() {
        final int extraHeight = getRowMargin();
        final int initialHeight = getRowHeight();
        // A zero row height skips fitting, as happens while JTable's constructor is still running
        // setModel.
        if (initialHeight == 0) return;
        for (int row = getRowCount() - 1; row >= 0; row--) {
            int rowHeight = initialHeight;
            for (int column = getColumnCount() - 1; column >= 0; column--) {
                Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
                rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
            }
            // Each row gets its tallest renderer height or the default height, whichever is
            // larger, plus the row margin. With height 16, renderers of 14 and 22 and a margin of
            // 1, the row gets 23.
            setRowHeight(row, rowHeight + extraHeight);
        }
    }

    public void fitRowsUniformly() {
        int rowHeight = getRowHeight();
        if (rowHeight == 0) return;
        for (int row = getRowCount() - 1; row >= 0; row--) {
            for (int column = getColumnCount() - 1; column >= 0; column--) {
                Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
                rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
            }
        }
        // One height, the largest over all cells and the starting height, is set for every row,
        // with no margin added.
        setRowHeight(rowHeight);
    }

    public void refitRows() {
        if (perRowFit) {
            fitRowsIndividually();
        } else {
            fitRowsUniformly();
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        refitRows();
    }
}
