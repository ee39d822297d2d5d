/*
 * Stores table layout values that are set one by one through setters. Only the tab stop list is
 * exposed for reading, and it is returned as the live list.
 */
package unnamed;

import de.torrino.util.Iterables;

import java.util.LinkedList;
import java.util.List;

/**
 * Mutable holder. Break flags start empty and the label type starts as LabelDirection.leftSet.
 */
public class TableSettings
{
  private Iterables<TableFlag> breakFlags = TableFlag.flagSet;
  private Iterables<LabelDirection> labelType = LabelDirection.leftSet;
  private double indent;
  private int columns;
  private int rows;

  /**
   * Created once with the object and never replaced, so additions made through getTabStops change
   * these settings.
   */
  private final List<TabStop> tabStops = new LinkedList<>();

  /**
   * Setters store their arguments without checks, so a null argument replaces the default set.
   */
  public void setBreakFlags(Iterables<TableFlag> breakFlags)
  {
    this.breakFlags = breakFlags;
  }

  public void setLabelType(Iterables<LabelDirection> labelType)
  {
    this.labelType = labelType;
  }

  public void setIndent(double indent)
  {
    this.indent = indent;
  }

  public void setColumns(int columns)
  {
    this.columns = columns;
  }

  public void setRows(int rows)
  {
    this.rows = rows;
  }

  public List<TabStop> getTabStops()
  {
    return tabStops;
  }
}
