/*
 * Builds a panel that shows a document's metadata as a one-column read-only table, with the row
 * labels in a separate list beside it. A static ordered map pairs a message key with a function
 * that turns MergedProperties into display text. The constructor runs each function, keeps the
 * non-null results, appends numbered user properties, and passes the label-value pairs to
 * MetaDataTableModel and createRowHeader. HeaderCellRenderer copies the table header's look and
 * sizes each label to its table row, so labels and values line up. In embedded mode the scroll
 * pane shows the whole table and does no scrolling of its own.
 */
package de.torrino.ac.view.swing;

import de.torrino.cad.DocumentVersion;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import unnamed.ComposableFunction;
import unnamed.Label;
import unnamed.Lists;
import unnamed.MergedProperties;
import unnamed.Pair;

/**
 * <code>MetaDataPanel</code> is a panel that displays meta data of a document in a table.
 */
public class MetaDataPanel extends JPanel {
    /**
     * LinkedHashMap keeps insertion order, which is the row order on screen; a function that
     * returns null causes its row to be skipped.
     */
    private static Map<String, ComposableFunction<String, MergedProperties>> extractors = new LinkedHashMap<>();

    static {
        extractors.put("MetaDataDisplay:Version", (ComposableFunction<String, MergedProperties>) source -> {
            final DocumentVersion version = source.getFormatVersion();
            // The format receives the version object, its name and its synthetic flag as three
            // arguments.
            return version != null ? Messages.format("MetaDataDisplay:Version:Format", version, version.getName(), version.isSynthetic()) : null;
        });
        extractors.put("MetaDataDisplay:Title", (ComposableFunction<String, MergedProperties>) MergedProperties::getTitle);
        extractors.put("MetaDataDisplay:Project", (ComposableFunction<String, MergedProperties>) MergedProperties::getProjectName);
        extractors.put("MetaDataDisplay:Subject", (ComposableFunction<String, MergedProperties>) MergedProperties::getSubject);
        extractors.put("MetaDataDisplay:Author", (ComposableFunction<String, MergedProperties>) MergedProperties::getAuthor);
        extractors.put("MetaDataDisplay:Revision", (ComposableFunction<String, MergedProperties>) source -> valueToString(source.getRevision()));
        extractors.put("MetaDataDisplay:Keywords", (ComposableFunction<String, MergedProperties>) MergedProperties::getKeywords);
        extractors.put("MetaDataDisplay:Comments", (ComposableFunction<String, MergedProperties>) MergedProperties::getComments);
        extractors.put("MetaDataDisplay:LastSavedBy", (ComposableFunction<String, MergedProperties>) MergedProperties::getLastSavedBy);
        extractors.put("MetaDataDisplay:HyperlinkBase", (ComposableFunction<String, MergedProperties>) MergedProperties::getHyperlinkBase);
        // Milliseconds to days, printed with %f in the default locale: 129,600,000 ms gives
        // 1.500000. String.format never yields null, so this row is always present.
        extractors.put("MetaDataDisplay:TotalEditingDuration", (ComposableFunction<String, MergedProperties>) source -> String.format("%f", source.getTotalEditingDuration() / (24 * 3600 * 1000.)));
        extractors.put("MetaDataDisplay:CreationDate", (ComposableFunction<String, MergedProperties>) source -> valueToString(source.getCreationDate()));
        extractors.put("MetaDataDisplay:LastSavedDate", (ComposableFunction<String, MergedProperties>) source -> valueToString(source.getLastSavedDate()));
        extractors.put("MetaDataDisplay:FingerPrintGUID", (ComposableFunction<String, MergedProperties>) MergedProperties::getFingerprintGuid);
        extractors.put("MetaDataDisplay:VersionGUID", (ComposableFunction<String, MergedProperties>) MergedProperties::getVersionGuid);
        // A missing latitude gives no row; otherwise the value is printed with six decimals in the
        // default locale, for example 52.520000.
        extractors.put("MetaDataDisplay:Latitude", (ComposableFunction<String, MergedProperties>) source -> {
            Double number = source.getLatitude();
            if (number == null) {
                return null;
            }
            return String.format("%f", number);
        });
        extractors.put("MetaDataDisplay:Longitude", (ComposableFunction<String, MergedProperties>) source -> {
            Double number = source.getLongitude();
            if (number == null) {
                return null;
            }
            return String.format("%f", number);
        });
        extractors.put("MetaDataDisplay:NorthDirection", (ComposableFunction<String, MergedProperties>) source -> valueToString(source.getNorthDirection()));
    }

    /**
     * Keeps null as null, so an optional value that is absent drops its row instead of showing the
     * text null.
     */
    private static String valueToString(Object value) {
        return value != null ? value.toString() : null;
    }

    public MetaDataPanel(MergedProperties props, boolean embedded) {
        super(new BorderLayout());

        final List<Pair<String>> rows = new ArrayList<>();
        for (Map.Entry<String, ComposableFunction<String, MergedProperties>> sub : extractors.entrySet()) {
            String content = sub.getValue().apply(props);
            if (content != null) {
                // The pair's first part is the translated label used by the row header, and its
                // second part is the value shown in the table.
                rows.add(Pair.ofSame(Messages.getString(sub.getKey()), content));
            }
        }

        final Map<String, String> userProperties = props.getProperties();
        if (userProperties != null) {
            // Numbering is 1-based because index is incremented before use; the label text comes
            // from the UserProp format with the key and that number.
            int index = 0;
            for (Map.Entry<String, String> sub : userProperties.entrySet()) {
                rows.add(Pair.ofSame(Messages.format("MetaDataDisplay:UserProp:Format", sub.getKey(), ++index), sub.getValue()));
            }
        }

        final String name = props.getName();
        if (name != null) {
            // The properties' name, when present, heads the panel.
            add(new JLabel(name), BorderLayout.NORTH);
        }

        if (rows.isEmpty()) {
            add(new Label("MetaDataDisplay:NoData"));
        } else {
            final String[] columnNames = new String[] {Messages.getString("MetaDataDisplay:Column:Data")};
            final JTable table = new JTable(new MetaDataTableModel(rows, columnNames));
            // Rows are 1.5 times the default height, for example 16 to 24 pixels; the row header
            // reads the same height for each row.
            table.setRowHeight(3 * table.getRowHeight() / 2);
            final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
            table.setDefaultRenderer(String.class, cellRenderer);
            JScrollPane qq;
            if (embedded) {
                // Dropping every wheel listener, including one the look and feel would install,
                // leaves wheel events to an enclosing scrollable ancestor.
                qq = new JScrollPane(table) {
                    public synchronized void addMouseWheelListener(MouseWheelListener mouseWheelListener) {
                        // Here we do nothing
                    }
                };
                qq.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                qq.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                qq.setWheelScrollingEnabled(false);

                // Update panel layout
                table.setPreferredScrollableViewportSize(table.getPreferredSize());
            } else {
                qq = new JScrollPane(table);
            }
            // The label column becomes the scroll pane's row header, so it stays beside the rows.
            qq.setRowHeaderView(createRowHeader(table, Lists.mapInto(new Vector<>(rows.size()), rows, (Function<Pair<String>, String>) source -> source.first)));
            add(qq, BorderLayout.CENTER);
        }
    }

    /**
     * Builds a label list for table rows from data in order; entry i of data belongs to table row
     * i, because the renderer takes row i's height from table.
     */
    public static JList<String> createRowHeader(final JTable table, final Vector<String> data) {
        // Data
        final AbstractListModel<String> lm = new AbstractListModel<String>() {
            public int getSize() {
                return data.size();
            }

            public String labelAt(int index) {
                return data.get(index);
            }

            public String getElementAt(int index) {
                return labelAt(index);
            }
        };
        final JList<String> list = new JList<>(lm);
        list.setOpaque(false);

        // Renderer
        final HeaderCellRenderer cellRenderer = new HeaderCellRenderer(table);
        // Layout
        int w = 0;
        int i = 0;
        for (String item : data) {
            final Component comp = cellRenderer.configureRenderer(list, item, i++, false, false);
            w = Math.max(comp.getPreferredSize().width, w);
        }
        list.setPreferredSize(new Dimension(w, table.getPreferredSize().height));

        // Set renderer
        list.setCellRenderer(cellRenderer);
        list.setBackground(table.getBackground());
        list.setForeground(table.getForeground());

        return list;
    }

    static class HeaderCellRenderer extends JLabel implements ListCellRenderer {
        private final JTable table;

        HeaderCellRenderer(JTable table) {
            this.table = table;
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            // Uses the header cell border plus 4 pixels of padding on every side.
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
            setDoubleBuffered(true);
            // This later call overrides the CENTER set above, so labels are right-aligned.
            setHorizontalAlignment(RIGHT);
        }

        public Component configureRenderer(final JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(Lists.escape(value));
            // Clearing the fixed size first lets getPreferredSize measure the new text; only the
            // height is then pinned to the table row.
            setPreferredSize(null);
            final Dimension preferredSize = getPreferredSize();
            final int height = table.getRowHeight(index);
            setPreferredSize(new Dimension(preferredSize.width, height));
            list.repaint();
            return this;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return configureRenderer(list, (String)value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Read-only model with one column: every cell shows the pair's second value, whatever the
     * column index.
     */
    static class MetaDataTableModel implements TableModel {

        private final List<Pair<String>> rows;
        private final String[] columnNames;

        public MetaDataTableModel(List<Pair<String>> rows, String[] columnNames) {
            this.rows = rows;
            this.columnNames = columnNames;
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return rows.get(rowIndex).second;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Cells are not editable, so a call here is refused with an exception.
            throw new IllegalStateException("No setting allowed.");
        }

        public void addTableModelListener(TableModelListener l) {
            // No listeners: Model is immutable
        }

        public void removeTableModelListener(TableModelListener l) {
            // No listeners: Model is immutable
        }
    }
}
