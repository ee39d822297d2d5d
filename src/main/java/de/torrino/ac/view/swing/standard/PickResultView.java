/*
 * Shows the properties of a picked drawing item in a three-column table (name, description, value)
 * and, optionally, a second table below it for the sub-properties of whichever row the user
 * selects. showPick builds a fresh table model from the pick data; selecting a row that carries
 * sub-properties calls showGroups, which notifies registered listeners and fills the lower table.
 * Long, multi-line, HTML and image values are shortened and highlighted by a shared cell renderer,
 * and clicking them opens a modal dialog with the full value. Column widths live in static
 * settings shared by every instance and both tables, and are carried over each time a model is
 * replaced.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.BlockInsertable;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.ac.view.standard.AnimatedLayerView;
import de.torrino.ac.view.standard.ColorListener;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import unnamed.Bounds3D;
import unnamed.ComposableFunction;
import unnamed.FitRowTable;
import unnamed.KeyedIntPreference;
import unnamed.IntSetting;
import unnamed.Lists;
import unnamed.LocalizedButton;
import unnamed.LocalizedMenuItem;
import unnamed.LocalizedPopupMenu;
import unnamed.Tag;

public class PickResultView extends JPanel implements ColorListener {
  /** Formats a DXF group as its group code followed by its value, shortening overly long values. */
  public static final ComposableFunction<String, Tag> valueFormatter;
  
  static {
    // Loads the resource bundle during class initialisation, before any table model looks up its
    // localized column headers.
    Messages.load("de.torrino.ac.view.swing.standard.SwingStandardResourceBundle");
    valueFormatter = tag -> {
      String s = tag.getValueString();
      // Values of more than 270 characters are cut to their first 256: a 300-character value
      // becomes 256 characters plus " [+44 more chars]". Values of 257 to 270 characters stay
      // whole.
      if (s.length() > 270) {
        s = s.substring(0, 256) + String.format(" [+%d more chars]", s.length() - 256);
      }
      // The group code is right-aligned in four places, so code 8 becomes "   8: ", and the lines
      // line up in the monospaced text dialog.
      return String.format("%4d: %s", tag.getGroupCode(), s);
    };
  }

  /**
   * Foreground for value cells that can be clicked to open their full content.
   */
  private static final Color highlightColor = Color.blue.darker();

  /**
   * Walks up the parent chain to the first Frame or Dialog and creates a dialog owned by it; a
   * Window of any other kind is passed over. Reaching a null parent gives an unowned dialog.
   */
  private static JDialog dialogFor(Component component) {
    if (component == null) return new JDialog();
    if (component instanceof Window) {
      Window window = (Window)component;
      if (window instanceof Frame) {
        return new JDialog((Frame)window);
      } else if (window instanceof Dialog) {
        return new JDialog((Dialog)window);
      }
    }
    return dialogFor(component.getParent());
  }

  /**
   * Told each time the lower table's content changes, with the drawing and the sub-property
   * collector shown, or with both null when it is cleared.
   */
  public static interface DependentProviderListener {
    void dependentProviderSelected(Drawing drawing, PropertyCollector dependentProvider);
  }
  
  /**
   * Registration locks on this list, and showGroups notifies from a copy taken under the same
   * lock.
   */
  private final List<DependentProviderListener> listeners = new LinkedList<>();
  public void addDependentListener(DependentProviderListener dependentProviderListener) {
    synchronized (listeners) {
      listeners.add(dependentProviderListener);
    }
  }

  /**
   * Shared by all instances and by both tables. A value of -1 means no width is stored yet, and
   * only positive values are ever applied. Entry i belongs to table column i, so there must be no
   * more entries than model columns.
   */
  private static final IntSetting[] columnWidthPrefs =
      new IntSetting[] {
          new KeyedIntPreference("PICK_TABLE_COL1_WIDTH", -1),
          new KeyedIntPreference("PICK_TABLE_COL2_WIDTH", -1),
          new KeyedIntPreference("PICK_TABLE_COL3_WIDTH", -1),
      };

  private final JTable propertyTable;
  /**
   * Stays null when the view is built without groups, and groupPanel does too.
   */
  private JTable groupTable;
  private JPanel groupPanel;

  public PickResultView() {
    this(true);
  }
  
  /**
   * With showGroups false only the property table is built and no sub-property panel exists. The
   * same mouse handler and cell renderer serve both tables.
   */
  public PickResultView(boolean showGroups) {
    super(new BorderLayout());
    propertyTable = new FitRowTable(new PickResultTableModel());
    TableMouseHandler mouseListener = new TableMouseHandler();
    propertyTable.addMouseListener(mouseListener);

    if (showGroups) {
      groupTable = new FitRowTable(new PickResultTableModel());
      groupTable.addMouseListener(mouseListener);
      
      groupPanel = new JPanel(new BorderLayout());
      groupPanel.add(new JScrollPane(groupTable), BorderLayout.CENTER);

      JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                                     new JScrollPane(propertyTable), groupPanel);
      // The property table gets 60% of any extra height when the split pane is resized.
      sp.setResizeWeight(.6);
      add(sp, BorderLayout.CENTER);
    }
    else {
      add(new JScrollPane(propertyTable), BorderLayout.CENTER);
    }

    // Registered for Object.class. The model reports String for columns 0 and 1, and JTable has no
    // built-in String renderer, so lookup falls back to this one for every column.
    DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
          int row, int column) {
        DefaultTableCellRenderer c = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A value cell whose entry has sub-properties is highlighted, because selecting that row
        // fills the lower table.
        boolean linkedOrMultiline = column == 2 && ((PickResultTableModel)table.getModel()).getEntry(row).getSubProperties() != null;
        if (value instanceof Icon) {
          c.setIcon((Icon)value);
          c.setText("");
        }
        else if (value instanceof Color) {
          Color color = (Color)value;
          c.setIcon(ColorPalette.createIcon(color, true));
          // Only the low 24 bits are printed, so alpha is dropped: Color(255, 128, 0) shows as
          // #FF8000.
          c.setText(String.format("#%06X", color.getRGB() & 0xffffff));
        }
        else if (value instanceof AciColor) {
          AciColor aciColor = (AciColor)value;
          // An invalid ACI color keeps the plain text the superclass already set from its
          // toString.
          if (aciColor.isValid()) {
            c.setIcon(ColorPalette.iconFor(aciColor, colorScheme, true));
            c.setText(aciColor.toString());
          }
        }
        else {
          if (column == 2) {
            if (value instanceof String) {
              String s = value.toString();
              // HTML content is not shown inline. A localized placeholder stands in for it, and a
              // click opens it in an HTML dialog.
              if (s.startsWith("<html>")) {
                linkedOrMultiline = true;
                c.setText(Messages.getMessage("tableEntryLinked"));
              }
              else {
                // Multi-line text shows only the part before the first newline, at most 47
                // characters. A single line of more than 50 characters shows its first 47. Both
                // cases are marked clickable, matching the thresholds TableMouseHandler uses to
                // open the text dialog.
                int nl = s.indexOf('\n');
                if (nl >= 0) {
                  linkedOrMultiline = true;
                  c.setText(Messages.format("tableEntryMore1", s.substring(0, Math.min(nl, 47))));
                }
                else if (s.length() > 50) {
                  linkedOrMultiline = true;
                  c.setText(Messages.format("tableEntryMore1", s.substring(0, 47)));
                }
              }
            }
            else if (value instanceof BufferedImage) {
              BufferedImage image = (BufferedImage)value;
              // Images are described by a localized label and their size, e.g. a 640 by 480 image
              // shows the label followed by "640x480".
              c.setText(String.format("%s %dx%d", Messages.getMessage("tableItemImage"),
                                      image.getWidth(), image.getHeight()));
              if (image.getWidth() > 0 || image.getHeight() > 0) {
                linkedOrMultiline = true;
              }
              else {
                c.setIcon(new ImageIcon(image));
              }
            }
          }
          // One renderer component is reused for every cell, so the icon is cleared here to keep
          // one cell's icon from appearing in the next.
          c.setIcon(null);
        }
        if (linkedOrMultiline) {
          c.setForeground(highlightColor);
        }
        else {
          // The foreground is reset for the same reason, so a highlighted cell does not tint the
          // cells painted after it.
          c.setForeground(table.getForeground());
        }
        return c;
      }
    };
    propertyTable.setDefaultRenderer(Object.class, cellRenderer);
    
    // Only the main table's handler clears the group view when a row without sub-properties is
    // chosen.
    propertyTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler(propertyTable, true));
    propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    propertyTable.setRowSelectionAllowed(true);

    if (showGroups) {
      groupTable.setDefaultRenderer(Object.class, cellRenderer);
      groupTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler(groupTable, false));
      groupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      groupTable.setRowSelectionAllowed(true);
    }
  }

  /**
   * Palette used to draw ACI color icons; the renderer reads it each time a cell is painted.
   */
  private ColorPalette colorScheme = ColorPalette.getDefault();

  @Override
  public void colorChanged(AnimatedLayerView layerView, Color color, boolean donative) {
    // Replaces the palette only; cells show it the next time they are painted.
    colorScheme = ColorPalette.fromColor(color);
  }
  
  public void setColorScheme(ColorPalette colorScheme) {
    this.colorScheme = colorScheme;
    // The group table picks up the new palette on its own next paint.
    propertyTable.repaint();
  }

  public void clear() {
    // All arguments are null, so the new model has no rows and the group view is cleared as well.
    showPick(null, null, null, null, null);
  }
  
  /**
   * Rows are built from whichever arguments are non-null (see PickResultTableModel for their
   * order). Current widths are stored before setModel, because replacing the model makes JTable
   * rebuild its columns at default widths; positive stored widths are then restored. Ends by
   * clearing the group table and notifying listeners with nulls.
   */
  public void showPick(Drawing drawing, PropertyCollector entries, AciColor colorInfo, Bounds3D layerAttributes, DbRecord entryCollection) {
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      columnWidthPrefs[i].setValue(propertyTable.getColumnModel().getColumn(i).getWidth());
    }
    propertyTable.setModel(new PickResultTableModel(drawing, entries, colorInfo, layerAttributes, entryCollection));
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      int v = columnWidthPrefs[i].getValue();
      if (v > 0) {
        propertyTable.getColumnModel().getColumn(i).setPreferredWidth(v);
      }
    }
    clearSelection();
  }
  
  private void clearSelection() {
    showGroups(null, null, null);
  }

  /**
   * Listeners are notified even when there is no group table. They are called from a copy taken
   * under the lock, so a listener can register others without blocking or disturbing the loop. A
   * null header shows a blank titled border and an empty model; otherwise the header becomes the
   * border title. Widths pass through the same shared settings as in showPick.
   */
  private void showGroups(String groupHeader, Drawing drawing, PropertyCollector groupProvider) {
    Collection<DependentProviderListener> ls;
    synchronized (listeners) {
      ls = new ArrayList<>(listeners);
    }
    for (DependentProviderListener dependentProviderListener : ls) {
      dependentProviderListener.dependentProviderSelected(drawing, groupProvider);
    }
    if (groupTable == null) return;
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      columnWidthPrefs[i].setValue(groupTable.getColumnModel().getColumn(i).getWidth());
    }
    if (groupHeader == null) {
      groupPanel.setBorder(BorderFactory.createTitledBorder(" "));
      groupTable.setModel(new PickResultTableModel());
    }
    else {
      groupPanel.setBorder(BorderFactory.createTitledBorder(groupHeader));
      groupTable.setModel(new PickResultTableModel(drawing, groupProvider));
    }
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      int v = columnWidthPrefs[i].getValue();
      if (v > 0) {
        groupTable.getColumnModel().getColumn(i).setPreferredWidth(v);
      }
    }
  }
  
  /**
   * Reads each stored width and applies it to both tables; a width of zero or less leaves that
   * column unchanged.
   */
  public void loadColumnWidths(Preferences prefs) {
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      columnWidthPrefs[i].load(prefs);
      int v = columnWidthPrefs[i].getValue();
      if (v > 0) {
        propertyTable.getColumnModel().getColumn(i).setPreferredWidth(v);
        if (groupTable != null) {
          groupTable.getColumnModel().getColumn(i).setPreferredWidth(v);
        }
      }
    }
  }

  /**
   * Widths are taken from the property table alone, since both tables share the same settings.
   */
  public void saveColumnWidths(Preferences prefs) {
    for (int i = 0; i < columnWidthPrefs.length; ++i) {
      columnWidthPrefs[i].setValue(propertyTable.getColumnModel().getColumn(i).getWidth());
      columnWidthPrefs[i].save(prefs);
    }
  }
  
  /**
   * Fills the lower table when a row with sub-properties is selected; main tells whether this
   * handler watches the property table.
   */
  private class RowSelectionHandler implements ListSelectionListener {
    private final JTable table;
    private final boolean main;

    private RowSelectionHandler(JTable table, boolean main) {
      this.table = table;
      this.main = main;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // getSelectedRow is -1 while nothing is selected, for example right after a model is
      // replaced, and such events are ignored.
      int row = table.getSelectedRow();
      if (row >= 0) {
        PickResultTableModel model = (PickResultTableModel)table.getModel();
        Property entry = model.getEntry(row);
        PropertyCollector provider = entry.getSubProperties();
        if (provider != null) {
          // The group title joins the entry's name and value, e.g. name "Layer" and value "0" give
          // "Layer: 0".
          PickResultView.this.showGroups(entry.getName() + ": " + entry.getValue(), model.getContext(), provider);
        }
        else if (main) {
          PickResultView.this.clearSelection();
        }
      }
    }
  }
  
  /**
   * Paints the image at its natural size; the preferred size lets the surrounding scroll pane
   * scroll over images larger than the dialog.
   */
  private static class ImagePreview extends JComponent {
    private final BufferedImage image;

    public ImagePreview(BufferedImage image) {
      this.image = image;
      setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
      g.drawImage(image, 0, 0, this);
    }
  }
  
  /**
   * Opens full values in modal dialogs on a click, and offers a copy menu on the popup trigger.
   */
  private static class TableMouseHandler extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      JTable table = (JTable)e.getComponent();
      TableColumnModel columnModel = table.getColumnModel();
      int column = columnModel.getColumnIndexAtX(e.getX());
      // The row is derived from the y position and the table's row height, which assumes every row
      // has that height: y = 50 with 16-pixel rows gives row 3. Clicks below the last row are
      // ignored.
      int row = e.getY()/table.getRowHeight();
      if (row >= table.getRowCount() || row < 0) return;
      // Only the value column, index 2, opens dialogs; getColumnIndexAtX returns -1 past the last
      // column, which also fails this test.
      if (column == 2) {
        PickResultTableModel model = (PickResultTableModel)table.getModel();
        Object value = model.getValueAt(row, column);
        if (value instanceof String) {
          String html = value.toString();
          if (html.startsWith("<html>")) {
            Property entry = model.getEntry(row);
            JDialog d = dialogFor(table);
            d.setTitle(entry.getName());
            // The dialog is modal, so setVisible below blocks until OK or the close button
            // disposes it.
            d.setModal(true);
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.getContentPane().setLayout(new BorderLayout());
            JEditorPane message = new JEditorPane();
            message.setContentType("text/html");
            message.setText(html);
            message.setEditable(false);
            Font font = message.getFont();
            message.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
            JScrollPane scrollPane = new JScrollPane(message);
            d.add(scrollPane, BorderLayout.CENTER);
            Box controlPanel = Box.createHorizontalBox();
            controlPanel.add(Box.createHorizontalGlue());
            JButton okButton = new LocalizedButton("btOkay");
            okButton.addActionListener(e1 -> d.dispose());
            controlPanel.add(okButton);
            controlPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            d.add(controlPanel, BorderLayout.SOUTH);
            d.pack();
            d.setLocationRelativeTo(table);
            d.setVisible(true);
          }
          else if (html.length() > 50 || html.indexOf('\n') >= 0) {
            Property entry = model.getEntry(row);
            JDialog d = dialogFor(table);
            d.setTitle(entry.getName());
            d.setModal(true);
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.getContentPane().setLayout(new BorderLayout());
            JTextArea message = new JTextArea(html, 40, 100);
            Font font = message.getFont();
            message.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
            JScrollPane scrollPane = new JScrollPane(message);
            d.add(scrollPane, BorderLayout.CENTER);
            Box controlPanel = Box.createHorizontalBox();
            controlPanel.add(Box.createHorizontalGlue());
            JButton okButton = new LocalizedButton("btOkay");
            okButton.addActionListener(e1 -> d.dispose());
            controlPanel.add(okButton);
            controlPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            d.add(controlPanel, BorderLayout.SOUTH);
            d.pack();
            d.setLocationRelativeTo(table);
            d.setVisible(true);
          }
        }
        else if (value instanceof BufferedImage) {
          BufferedImage image = (BufferedImage)value;
          if (image.getWidth() > 0 || image.getHeight() > 0) {
            Property entry = model.getEntry(row);
            JDialog d = dialogFor(table);
            d.setTitle(entry.getName());
            d.setModal(true);
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.getContentPane().setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(new ImagePreview(image));
            d.add(scrollPane, BorderLayout.CENTER);
            Box controlPanel = Box.createHorizontalBox();
            controlPanel.add(Box.createHorizontalGlue());
            JButton okButton = new LocalizedButton("btOkay");
            okButton.addActionListener(e1 -> d.dispose());
            controlPanel.add(okButton);
            controlPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            d.add(controlPanel, BorderLayout.SOUTH);
            d.pack();
            d.setLocationRelativeTo(table);
            d.setVisible(true);
          }
        }
      }
    }
    
    /**
     * Unlike mouseClicked, this checks the column range, because a cell in any column can be
     * copied. The value is captured when the menu opens; an Image goes to the clipboard as an
     * image, anything else as its toString text.
     */
    private void showPopupMenu(MouseEvent e) {
      JTable table = (JTable)e.getComponent();
      TableColumnModel columnModel = table.getColumnModel();
      int column = columnModel.getColumnIndexAtX(e.getX());
      int row = e.getY()/table.getRowHeight();
      if (row >= table.getRowCount() || row < 0 || column < 0 || column >= table.getColumnCount()) return;
      PickResultTableModel model = (PickResultTableModel)table.getModel();
      Object value = model.getValueAt(row, column);
      if (value == null) return;
      JPopupMenu popupMenu = new LocalizedPopupMenu();
      LocalizedMenuItem copyCell = new LocalizedMenuItem("miValueTableCopyCellValue");
      popupMenu.add(copyCell);
      copyCell.addActionListener(e1 -> {
        if (value instanceof Image) {
          ImageUtils.copyImage((Image)value);
        }
        else {
          ImageUtils.copyText(value.toString());
        }
      });
      popupMenu.show(table, e.getX(), e.getY());
    }

    /**
     * Both press and release are checked because which of them is the popup trigger depends on the
     * platform.
     */
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) showPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) showPopupMenu(e);
    }
  }

  /**
   * Holds one Property per row, shown as name, description and value columns.
   */
  private static class PickResultTableModel extends AbstractTableModel {
    private final String[] columnNames = new String[] {
        Messages.getMessage("tableHeaderProperty"),
        Messages.getMessage("tableHeaderGroups"),
        Messages.getMessage("tableHeaderValue")
    };
    private final List<Property> entries;
    private final Drawing context;
    
    /**
     * Model with no rows and no drawing, used for a cleared group table.
     */
    public PickResultTableModel() {
      this(null, null, null);
    }
    
    public PickResultTableModel(Drawing context, PropertyCollector entries) {
      this(context, entries, null, null, null);
    }
    
    public PickResultTableModel(Drawing context, PropertyCollector entries, Bounds3D layerAttributes) {
      this(context, entries, null, layerAttributes, null);
    }
    
    /**
     * Rows are added in a fixed order: color info, effective layer, the model bounds min, max and
     * extent when bounds exist, then everything the collector adds, and for a DbRecord a final row
     * with all its DXF groups, one formatted tag per line. That last row is multi-line, so it is
     * highlighted and opens in the text dialog.
     */
    public PickResultTableModel(Drawing context, PropertyCollector entries, AciColor colorInfo, Bounds3D layerAttributes, DbRecord entryCollection) {
      this.context = context;
      this.entries = new LinkedList<>();
      if (colorInfo != null) {
        this.entries.add(PropertyFactory.create("PickResult.ColorInfo", colorInfo));
      }
      if (entryCollection != null) {
        this.entries.add(PropertyFactory.createGrouped("PickResult.EffectiveLayer", entryCollection, entryCollection));
      }
      if (layerAttributes != null && layerAttributes.hasBounds()) {
        this.entries.add(PropertyFactory.create("PickResult.ModelBoundsMin", layerAttributes.getBoundsMin()));
        this.entries.add(PropertyFactory.create("PickResult.ModelBoundsMax", layerAttributes.getBoundsMax()));
        // The extent is the vector from the min corner to the max corner.
        this.entries.add(PropertyFactory.create("PickResult.ModelBoundsExtent", layerAttributes.getBoundsMax().vectorFrom(layerAttributes.getBoundsMin())));
      }
      if (entries != null) {
        entries.collectInto(this.entries);
        if (entries instanceof DbRecord) {
          DbRecord record = (DbRecord)entries;
          this.entries.add(PropertyFactory.create("PickResult.DxfGroups", Lists.join("\n", Lists.map(record.getDxfGroups(), valueFormatter))));
        }
      }
    }

    @Override
    public int getRowCount() {
      return entries.size();
    }

    @Override
    public int getColumnCount() {
      return 3;
    }

    @Override
    public String getColumnName(int i) {
      return columnNames[i];
    }

    @Override
    public Class<?> getColumnClass(int i) {
      switch (i) {
        case 0:
        case 1:
          return String.class;
        default:
          return Object.class;
      }
    }
    
    @Override
    public boolean isCellEditable(int i, int i1) {
      return false;
    }

    @Override
    public Object getValueAt(int i, int i1) {
      Property entry = entries.get(i);
      switch (i1) {
        case 0:
          return entry.getName();
        case 1:
          return entry.getDescription();
        case 2:
          return entry.getValue();
      }
      return null;
    }

    @Override
    public void setValueAt(Object o, int i, int i1) {
    }

    public Property getEntry(int i) {
      return entries.get(i);
    }

    /**
     * The drawing the rows belong to; it is passed to listeners along with a selected row's
     * sub-properties.
     */
    public Drawing getContext() {
      return this.context;
    }

  }
}
