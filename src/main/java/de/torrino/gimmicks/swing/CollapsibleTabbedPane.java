package de.torrino.gimmicks.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import de.torrino.i18n.Messages;

/**
 * A tabbed pane at one side of a window whose tabs can be collapsed, so only the tab titles
 * remain, and whose open tab can be resized by dragging its inner edge.
 */
public class CollapsibleTabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 1L;

  static
  {
    // Registered when the class loads, so the collapse texts under each Side's actionBaseKey can
    // be found before any pane exists.
    Messages.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");
  }

  /**
   * The side of the window at which the pane sits. It knows which edge of a tab can be dragged
   * and which extent of a size that changes.
   */
  public enum Side
  {
    North(BorderLayout.NORTH, "collapseNorth", JTabbedPane.TOP, false),
    South(BorderLayout.SOUTH, "collapseSouth", JTabbedPane.BOTTOM, false),
    /**
     * East and West panes are resized in width, North and South in height.
     */
    East(BorderLayout.EAST, "collapseEast", JTabbedPane.RIGHT, true),
    West(BorderLayout.WEST, "collapseWest", JTabbedPane.LEFT, true);

    private final String value;
    final String actionBaseKey;
    private final int tabPlacement;
    private final boolean horizontal;

    Side(final String value, final String actionBaseKey, final int tabPlacement, final boolean horizontal)
    {
      this.value = value;
      this.actionBaseKey = actionBaseKey;
      this.tabPlacement = tabPlacement;
      this.horizontal = horizontal;
    }

    /**
     * Get the border layout constraint of this side.
     *
     * @return constraint
     */
    public String getValue()
    {
      return value;
    }

    /** Whether the dragged edge lies at the start (left or top) of the component. */
    private boolean edgeAtStart()
    {
      // An East pane is dragged at its left edge and a South pane at its top edge; the others at
      // their far edge.
      return this == East || this == South;
    }

    boolean isOnEdge(final Component c, final Point p, final int width)
    {
      final int pos = horizontal ? p.x : p.y;
      final int extent = horizontal ? c.getWidth() : c.getHeight();
      // With band width 4 and extent 200, the band is 0 to 3 for East and South and 197 to 200 for
      // North and West.
      return edgeAtStart() ? pos >= 0 && pos < width : pos <= extent && pos > extent - width;
    }

    Dimension sizeFromPoint(final Component c, final Point p, final int width)
    {
      final int pos = horizontal ? p.x : p.y;
      final int extent = horizontal ? c.getWidth() : c.getHeight();
      // The new extent is the distance to the far side, never below width: an East pane 200 wide
      // pressed at x = -30 becomes 230 wide.
      return applyIndex(c.getSize(), Math.max(width, edgeAtStart() ? extent - pos : pos));
    }

    int sizeToIndex(final int width, final int height)
    {
      // Picks the extent that the dragged edge changes.
      return horizontal ? width : height;
    }

    Dimension applyIndex(final Dimension size, final int index)
    {
      return horizontal ? new Dimension(index, size.height) : new Dimension(size.width, index);
    }

    /**
     * The cursor points to the dragged edge: down for North, up for South, left for East, right
     * for West.
     */
    Cursor resizeCursor()
    {
      switch (this)
      {
        case North:
          return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        case South:
          return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        case East:
          return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        default:
          return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
      }
    }

    /**
     * Mark the draggable edge with a color, or with no color.
     */
    void paintHighlight(final JComponent c, final int width, final Color color)
    {
      // The border lies on the dragged edge; an empty border of the same width keeps the layout
      // from shifting when the highlight goes.
      final int top = this == South ? width : 0;
      final int left = this == East ? width : 0;
      final int bottom = this == North ? width : 0;
      final int right = this == West ? width : 0;
      c.setBorder(color == null
                  ? BorderFactory.createEmptyBorder(top, left, bottom, right)
                  : BorderFactory.createMatteBorder(top, left, bottom, right, color));
    }
  }

  final Side resizer;
  final String preferencePrefix;

  public CollapsibleTabbedPane(final String preferencePrefix, final Side side)
  {
    this(preferencePrefix, side, side.tabPlacement);
  }

  public CollapsibleTabbedPane(final String preferencePrefix, final Side side, final int tabPlacement)
  {
    super(tabPlacement);
    this.preferencePrefix = preferencePrefix;
    this.resizer = side;
    // only the selected tab is expanded; no selection collapses all
    addChangeListener(e -> {
      // Every tab must be a ResizablePanel, or this cast fails.
      for (int i = 0; i < getTabCount(); ++i)
      {
        ((ResizablePanel) getComponentAt(i)).setExpanded(i == getSelectedIndex());
      }
    });
  }

  /**
   * Get the side at which this pane is placed.
   *
   * @return side, whose value is the border layout constraint
   */
  public Side getConstraints()
  {
    return resizer;
  }

  /**
   * Add a tab whose title is taken from the resources.
   *
   * @param key     resource key of the title
   * @param content content of the tab
   */
  public void addLocalizedTab(final String key, final JComponent content)
  {
    final String title = Messages.getString(key + "-NAME[ACTION]");
    addTab(title, new ResizablePanel(this, key, title, content));
  }

  /**
   * Give the tabs the sizes stored in the preferences, and follow later changes there.
   *
   * @param preferences preferences
   */
  public void load(final Preferences preferences)
  {
    // Only tabs added before this call get their stored sizes.
    for (int i = 0; i < getTabCount(); ++i)
    {
      ((ResizablePanel) getComponentAt(i)).loadPreferences(preferences);
    }
  }

  /**
   * Store the sizes of the tabs in the preferences.
   *
   * @param preferences preferences
   */
  public void save(final Preferences preferences)
  {
    for (int i = 0; i < getTabCount(); ++i)
    {
      ((ResizablePanel) getComponentAt(i)).savePreferences(preferences);
    }
  }
}
