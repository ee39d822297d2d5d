/*
 * Builds a read-only summary of one or more view models as a vertical stack of labelled tables,
 * each a header plus a non-scrolling table wrapped in its own panel. The constructor sets the
 * order of sections: model line counts and extents, then paper space, then entity counts, then
 * per-layout, layer and external-reference sections. With exactly one model each table has one
 * value column; with several, the same builders switch to one column per model plus a trailing
 * "complete" column holding totals. Entity tables take their rows from a StatisticsSource, so one
 * builder serves model, paper and layout statistics.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.EntityCollector;
import de.torrino.ac.database.Property;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.Counter;
import unnamed.FitRowTable;
import unnamed.Lists;
import unnamed.Pair;
import unnamed.Point3;
import unnamed.PlainCounter;
import unnamed.Vector3D;

/**
 * A panel to display entity statistics.
 *
 * @see CombinedViewModel#getStatistics()
 */
public class ModelInfoPanel extends JPanel
{
  /**
   * The background of supported rows colored in a subdued green.
   */
  private static final Color LIGHT_GREEN = new Color(224, 255, 224);

  /**
   * The background of supported rows colored in green if selected.
   */
  private static final Color DARK_GREEN = new Color(96, 128, 96);

  /**
   * The background of unsupported rows colored in a subdued red.
   */
  private static final Color LIGHT_RED = new Color(255, 224, 224);

  /**
   * The background of unsupported rows colored in red if selected.
   */
  private static final Color DARK_RED = new Color(128, 96, 96);

  /**
   * The headers for the entity table,
   * Two entries: Entity name and count.
   */
  private static final String[] ENTITY_HEADERS =
          new String[]{
                  Messages.getString("tableHeaderEntity"),
                  Messages.getString("tableHeaderCount")
          };

  /**
   * The headers for the point table.
   * Four entries: property and each coordinate.
   */
  private static final String[] POINT_HEADERS =
          new String[]{
                  Messages.getString("tableHeaderModelProperty"),
                  Messages.getString("tableHeaderX"),
                  Messages.getString("tableHeaderY"),
                  Messages.getString("tableHeaderZ")
          };

  /**
   * The headers for the model line and paper line table.
   * Two entries: property and value.
   */
  private static final String[] MODEL_HEADERS =
          new String[]{
                  Messages.getString("tableHeaderModelProperty"),
                  Messages.getString("tableHeaderModelValue")
          };

  /**
   * Create an info panel using a list of view models.
   *
   * @param models the view models to display
   */
  public ModelInfoPanel(CombinedViewModel... models)
  {
    // Converts the varargs array to a list and defers all layout work to the list constructor.
    this(Lists.asList(models));
  }

  /**
   * Create an info panel using a list of view models.
   *
   * @param models the view models to display
   */
  public ModelInfoPanel(List<CombinedViewModel> models)
  {
    super();
    setBackground(Color.white);
    setOpaque(true);
    // An empty list leaves a blank white panel with the default layout and no tables.
    if (models.isEmpty())
      return;

    // A vertical BoxLayout stacks every section top to bottom in the order the add methods are
    // called below, so reordering these calls reorders the display.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    addLabel(Messages.getString("lbModel"));
    addModelTable(models);
    addPointsTable(models);

    CombinedViewModel primaryModelViewModel = models.get(0);
    // Paper-space tables appear only in single-model mode, and only when the paper extent is
    // defined.
    if (models.size() == 1 && primaryModelViewModel.getPaperExtent().isDefined())
    {
      addLabel(Messages.getString("lbPaperSpace"));
      addPaperTable(primaryModelViewModel);
      addPaperPointsTable(primaryModelViewModel);
    }

    add(Box.createVerticalStrut(10));

    // The model entity table is always attempted; addStatisticsTable itself skips the heading and
    // table when no rows result.
    addStatisticsTable(models, Messages.getString("lbModelEntities"), CombinedViewModel::getModelEntitiesDeep);

    if (models.size() == 1)
    {
      Map<?, ?> externalRefs = primaryModelViewModel.getExternalRefs();
      // With no external references, one paper entity table is shown; otherwise each entry becomes
      // its own layout table and the plain paper table is left out.
      if (externalRefs.isEmpty())
        addStatisticsTable(models, Messages.getString("lbPaperEntities"), CombinedViewModel::getPaperEntitiesDeep);

      // Add the statistics of all layouts
      for (Map.Entry<?, ?> r : externalRefs.entrySet())
        addStatisticsTable(models, Messages.format("lbLayoutEntities", r.getKey()), m -> (Collection<Property>) ((Pair) r.getValue()).second);

      // Show layer statistics, if available
      EntityCollector statistics = primaryModelViewModel.getStatistics();
      // A null statistics object means no layer section at all, not even the "layers" heading.
      if (statistics != null)
      {
        addLabel(Messages.getString("lbLayers"));
        for (Map.Entry<?, ?> ls : statistics.getCollected().entrySet())
          addLayerTable((String) ls.getKey(), (Collection<Property>) ls.getValue());
      }

      List<CombinedViewModel> children = primaryModelViewModel.getChildren();
      // Children are shown by a nested ModelInfoPanel inside a titled border. One child recurses
      // again through this single-model branch; two or more take the multi-column branch, which
      // never recurses further.
      if (!children.isEmpty())
      {
        JPanel childInfoPanel = new JPanel(new BorderLayout());
        childInfoPanel.add(new ModelInfoPanel(children));
        childInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("lbExternalReferences")));
        add(childInfoPanel);
      }
    }
    else
      addStatisticsTable(models, Messages.getString("lbPaperEntities"), CombinedViewModel::getPaperEntitiesDeep);
  }

  /**
   * Placing the label at WEST of a BorderLayout panel keeps it left-aligned, since the surrounding
   * BoxLayout would otherwise size and place it on its own terms.
   */
  private void addLabel(String text)
  {
    JPanel ent = new JPanel(new BorderLayout());
    ent.add(new JLabel(text), BorderLayout.WEST);
    add(ent);
  }

  /**
   * Builds a one-row table of model line counts. For two models with 10 and 5 lines, the row is
   * [label, 10, 5, 15], and the headers are [property, first display name, second display name,
   * complete].
   */
  private void addModelTable(List<CombinedViewModel> models)
  {
    String[] headers;
    Object[][] data;
    if (models.size() == 1)
    {
      headers = MODEL_HEADERS;
      data = new Object[1][2];
      data[0][0] = Messages.getString("infModelLines");
      data[0][1] = models.get(0).getModelLineCount();
    }
    else
    {
      int totalLines = 0;
      data = new Object[1][models.size()+2];
      headers = new String[models.size()+2];
      data[0][0] = Messages.getString("infModelLines");
      headers[0] = MODEL_HEADERS[0];
      for (int x=0; x<models.size(); ++x)
      {
        int lineCount = models.get(x).getModelLineCount();
        totalLines += lineCount;
        data[0][x+1] = lineCount;
        headers[x+1] = models.get(x).getDisplayName();
      }
      data[0][models.size()+1] = totalLines;
      headers[models.size()+1] = Messages.getString("tableHeaderComplete");
    }
    // Column 0 is declared String and the rest Integer so the table picks matching default
    // renderers; every cell is read-only.
    JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
    {
      public Class<?> getColumnClass(int column)
      {
        return column == 0 ? String.class : Integer.class;
      }

      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return false;
      }
    };
    JPanel entPanel = new JPanel(new BorderLayout());
    // The header is added by hand because the table is not inside a JScrollPane, which is where a
    // JTable would normally place its header.
    entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
    entPanel.add(entitiesTable, BorderLayout.CENTER);
    add(entPanel);
  }

  /**
   * A single-model table holding only the paper line count, in the same two-column layout as the
   * model line table.
   */
  private void addPaperTable(CombinedViewModel viewModel)
  {
    String[] headers;
    Object[][] data;
    headers = MODEL_HEADERS;
    data = new Object[1][2];
    data[0][0] = Messages.getString("infPaperLines");
    data[0][1] = viewModel.getPaperLineCount();
    JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
    {
      public Class<?> getColumnClass(int column)
      {
        return column == 0 ? String.class : Integer.class;
      }

      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return false;
      }
    };
    JPanel entPanel = new JPanel(new BorderLayout());
    entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
    entPanel.add(entitiesTable, BorderLayout.CENTER);
    add(entPanel);
  }

  /**
   * Single model: three rows (min, max, extent) by X/Y/Z columns. Several models: the layout is
   * transposed into nine rows, one per point and axis pair, with one column per model and a final
   * combined column.
   */
  private void addPointsTable(List<CombinedViewModel> models)
  {
    String[] headers;
    Object[][] data;
    if (models.size() == 1)
    {
      headers = POINT_HEADERS;
      Bounds3D ext = models.get(0).getModelExtent();
      data = new Object[3][4];
      data[0][0] = Messages.getString("infMinPoint");
      data[1][0] = Messages.getString("infMaxPoint");
      data[2][0] = Messages.getString("infExtent");
      // An undefined extent fills all nine coordinate cells with "?" instead of numbers.
      if (ext.isDefined())
      {
        Point3 min = ext.getMin();
        Point3 max = ext.getMax();
        Vector3D diff = max.vectorFrom(min);
        data[0][1] = min.getX();
        data[0][2] = min.getY();
        data[0][3] = min.getZ();
        data[1][1] = max.getX();
        data[1][2] = max.getY();
        data[1][3] = max.getZ();
        data[2][1] = diff.getX();
        data[2][2] = diff.getY();
        data[2][3] = diff.getZ();
      }
      else
      {
        data[2][1] = data[2][2] = data[2][3] = "?";
        data[1][1] = data[1][2] = data[1][3] = "?";
        data[0][1] = data[0][2] = data[0][3] = "?";
      }
    }
    else
    {
      data = new Object[9][models.size()+2];
      headers = new String[models.size()+2];
      String[] rowPrefixes = {
              Messages.getString("infMinPoint"),
              Messages.getString("infMaxPoint"),
              Messages.getString("infExtent")
      };
      for (int y=0; y<rowPrefixes.length; ++y)
      {
        for (int x=0; x<3; ++x)
        {
          // Row index y*3+x walks point type then axis. For example, y=1 (max) and x=2 (Z) gives
          // row 5, labelled with the max prefix plus the Z header.
          data[y*3+x][0] = rowPrefixes[y] + " " + POINT_HEADERS[x+1];
        }
      }
      headers[0] = POINT_HEADERS[0];
      // Collects each defined model extent as the loop passes it. Because the loop visits every
      // model before x reaches models.size(), the last column shows the accumulated bounds of all
      // defined extents, or "?" when none was defined.
      Bounds3DBuilder combinedAttributes = new Bounds3DBuilder();
      for (int x=0; x<models.size()+1; ++x)
      {
        Bounds3D ext = x==models.size() ? combinedAttributes : models.get(x).getModelExtent();
        headers[x+1] = x == models.size() ? Messages.getString("tableHeaderComplete") : models.get(x).getDisplayName();
        if (ext.isDefined())
        {
          Point3 min = ext.getMin();
          Point3 max = ext.getMax();
          Vector3D diff = max.vectorFrom(min);
          data[0][x+1] = min.getX();
          data[1][x+1] = min.getY();
          data[2][x+1] = min.getZ();
          data[3][x+1] = max.getX();
          data[4][x+1] = max.getY();
          data[5][x+1] = max.getZ();
          data[6][x+1] = diff.getX();
          data[7][x+1] = diff.getY();
          data[8][x+1] = diff.getZ();
          combinedAttributes.add(ext);
        }
        else
        {
          data[6][x+1] = data[7][x+1] = data[8][x+1] = "?";
          data[3][x+1] = data[4][x+1] = data[5][x+1] = "?";
          data[0][x+1] = data[1][x+1] = data[2][x+1] = "?";
        }
      }
    }
    JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
    {
      public Class<?> getColumnClass(int column)
      {
        // Value columns are Object rather than a numeric class because a cell may hold a number or
        // the "?" placeholder.
        return column == 0 ? String.class : Object.class;
      }
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return false;
      }
    };
    JPanel entPanel = new JPanel(new BorderLayout());
    entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
    entPanel.add(entitiesTable, BorderLayout.CENTER);
    add(entPanel);
  }

  /**
   * Adds a min/max/extent table for the paper extent, and adds nothing when that extent is
   * undefined.
   */
  private void addPaperPointsTable(CombinedViewModel viewModel)
  {
    Bounds3D ext = viewModel.getPaperExtent();
    if (ext.isDefined())
    {
      Point3 min = ext.getMin();
      Point3 max = ext.getMax();
      Vector3D diff = max.vectorFrom(min);
      Object[][] data = new Object[3][4];
      String[] headers = POINT_HEADERS;

      data[0][0] = Messages.getString("infMinPoint");
      data[0][1] = min.getX();
      data[0][2] = min.getY();
      data[0][3] = min.getZ();

      data[1][0] = Messages.getString("infMaxPoint");
      data[1][1] = max.getX();
      data[1][2] = max.getY();
      data[1][3] = max.getZ();

      data[2][0] = Messages.getString("infExtent");
      data[2][1] = diff.getX();
      data[2][2] = diff.getY();
      data[2][3] = diff.getZ();

      JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
      {
        public Class<?> getColumnClass(int column)
        {
          // Column classes here are Double, since every value cell holds a coordinate from a
          // defined extent.
          return column == 0 ? String.class : Double.class;
        }
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
          return false;
        }
      };
      JPanel entPanel = new JPanel(new BorderLayout());
      entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
      entPanel.add(entitiesTable, BorderLayout.CENTER);
      add(entPanel);
    }
  }

  /**
   * Builds an entity count table from the rows rowSource yields for each model. Each value is cast
   * to Integer, so a non-Integer value fails with a ClassCastException.
   */
  private void addStatisticsTable(List<CombinedViewModel> models, String heading, StatisticsSource rowSource)
  {
    String[] headers;
    Object[][] data;
    String unsupportedString = " " + Messages.getString("markerUnsupported");
    if (models.size() == 1)
    {
      Collection<Property> rows = rowSource.getStatistices(models.get(0));
      // A total row is added only for two or more rows. For example, LINE=3 and CIRCLE=2 give
      // three rows, the last being Total=5; a single row gets no total.
      boolean addTotal = rows.size() > 1;
      data = new Object[addTotal ? rows.size()+1 : rows.size()][2];
      headers = ENTITY_HEADERS;
      int row = 0;
      int sum = 0;
      for (Property pe : rows)
      {
        String name = pe.getName();

        // Names that Drawing.isSupportedType rejects get the unsupported marker appended; the
        // renderer later detects that suffix to color the row red.
        if (!Drawing.isSupportedType(name))
          data[row][0] = name + unsupportedString;
        else
          data[row][0] = name;

        Object value = pe.getValue();
        assert value != null;
        int count = (Integer) value;
        data[row][1] = value;
        sum += count;
        ++row;
      }
      if (addTotal)
      {
        data[row][0] = Messages.getString("infTotal");
        data[row][1] = sum;
      }
    }
    else
    {
      headers = new String[models.size()+2];
      headers[0] = ENTITY_HEADERS[0];
      // One name-to-count map per model, plus totalCounters, which sums each name across models;
      // totalCounters is appended last so its index equals models.size().
      List<Map> allCounters = new ArrayList<>(models.size()+1);
      Map<String,Counter> totalCounters = new HashMap<>();
      for (int x=0; x<models.size(); ++x)
      {
        allCounters.add(new HashMap<>());
        headers[x+1] = models.get(x).getDisplayName();
        Collection<Property> rows = rowSource.getStatistices(models.get(x));
        for (Property pe : rows)
        {
          String name = pe.getName();
          Object value = pe.getValue();
          assert value != null;
          int count = (Integer)value;
          allCounters.get(x).put(name, (Integer)value);
          Counter c = totalCounters.get(name);
          if (c == null)
            totalCounters.put(name, new PlainCounter(count));
          else
            c.add(count);
        }
      }
      allCounters.add(totalCounters);
      headers[models.size()+1] = Messages.getString("tableHeaderComplete");

      boolean addTotal = totalCounters.size() > 1;
      if (addTotal)
        data = new Object[totalCounters.size()+1][models.size()+2];
      else
        data = new Object[totalCounters.size()][models.size()+2];

      int[] sums = new int[models.size()+1];

      // Rows are the union of names over all models, sorted alphabetically. For example, A{LINE=3}
      // and B{LINE=1, CIRCLE=2} give CIRCLE [0,2,2], LINE [3,1,4] and Total [3,3,6].
      List<String> names = new ArrayList<>(totalCounters.keySet());
      Collections.sort(names);
      int row = 0;
      Integer zero = 0;
      for (String name : names)
      {
        data[row][0] = name;
        // colIndex runs through models.size() inclusive, so its last pass reads the cross-model
        // total; sums holds one entry per value column for the total row.
        for (int colIndex=0; colIndex<=models.size(); ++colIndex)
        {
          Integer value;
          if (colIndex == models.size())
            value = totalCounters.get(name).getCount();
          else
          {
            value = (Integer) allCounters.get(colIndex).get(name);
            if (value == null) // Missing entries count as zero
              value = zero;
          }
          sums[colIndex] += value;
          data[row][colIndex+1] = value;
        }
        ++row;
      }
      if (addTotal)
      {
        data[row][0] = Messages.getString("infTotal");
        for (int x=0; x<=models.size(); ++x)
          data[row][x+1] = sums[x];
      }
    }
    // When no model yields any row, neither the heading nor the table is added.
    if (data.length == 0)
      return; // Nothing to show here

    addLabel(heading);
    JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
    {
      public Class<?> getColumnClass(int column)
      {
        return column == 0 ? String.class : Integer.class;
      }
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return false;
      }
    };

    // One renderer instance is shared by every column. It checks column 0 of the row, so the whole
    // row turns red or green together, in the darker shade when selected.
    DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                     int column)
      {
        JComponent result = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The test reads the displayed name in column 0, so it relies on the unsupported marker
        // that the single-model branch appends to names.
        if (table.getValueAt(row, 0).toString().endsWith(unsupportedString))
          result.setBackground(isSelected ? DARK_RED : LIGHT_RED);
        else
          result.setBackground(isSelected ? DARK_GREEN : LIGHT_GREEN);
        // Set the foreground according to the selection state
        setForeground(isSelected ? Color.white : Color.black);
        return result;
      }
    };
    TableColumnModel cm = entitiesTable.getColumnModel();
    int columns = cm.getColumnCount();
    for (int x=0; x<columns; ++x)
      cm.getColumn(x).setCellRenderer(cellRenderer);
    JPanel entPanel = new JPanel(new BorderLayout());
    entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
    entPanel.add(entitiesTable, BorderLayout.CENTER);
    add(entPanel);
  }

  /**
   * Adds one table per layer, titled with the layer name. Empty layers are skipped; counts are
   * shown without a total row or support marking.
   */
  private void addLayerTable(String name, Collection<Property> rows)
  {
    if (rows.isEmpty())
      return;

    Object[][] data = new Object[rows.size()][2];
    int row = 0;
    for (Property pe : rows)
    {
      data[row][0] = pe.getName();
      data[row][1] = pe.getValue();
      ++row;
    }
    String[] headers = ENTITY_HEADERS;
    JTable entitiesTable = new FitRowTable(new DefaultTableModel(data, headers))
    {
      public Class<?> getColumnClass(int column)
      {
        return column == 0 ? String.class : Integer.class;
      }
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return false;
      }
    };
    JPanel entPanel = new JPanel(new BorderLayout());
    entPanel.add(entitiesTable.getTableHeader(), BorderLayout.NORTH);
    entPanel.add(entitiesTable, BorderLayout.CENTER);
    entPanel.setBorder(BorderFactory.createTitledBorder(name));
    add(entPanel);
  }

  /**
   * An interface to give a way of converting a context into a collection of properties
   */
  private interface StatisticsSource
  {
    /**
     * Called to retrieve the list of properties to display
     *
     * @param context     the view model to operate on
     * @return  a property list
     */
    Collection<Property> getStatistices(CombinedViewModel context);
  }
}
