package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.Iterables;
import java.io.PrintStream;

/**
 * Base of an edge between two points, with optional attribute overrides.
 */
public abstract class AttributedEdge
{
  /**
   * The attribute types that can be set for an edge.
   */
  public static final Iterables<ObjectType> SUPPORTED_TYPES
      = Iterables.of(ObjectType.Colors, ObjectType.Layers, ObjectType.LineTypes,
                     ObjectType.Markers, ObjectType.Visibilities);

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  AttributedEdge()
  {
  }

  /**
   * Subclasses give the ends; dump prints them only through describe().
   */
  public abstract Point3 getStart();

  public abstract Point3 getEnd();

  /** If <tt>false</tt>, the edge is hidden */
  private boolean visible = true;

  /** A surrogate color, overriding the standard color */
  private AciColor colorOverride;

  public boolean isVisible()
  {
    return visible;
  }

  /**
   * Visibility defaults to true until attributes set it.
   */
  void setVisible(final boolean visible)
  {
    this.visible = visible;
  }

  /**
   * Passing null clears the override, so resolveColor returns the caller's default again.
   */
  void setColorOverride(final AciColor colorOverride)
  {
    this.colorOverride = colorOverride;
  }

  /** A surrogate layer, overriding the standard layer */
  private DbRecord layerOverride;

  void setLayerOverride(final DbRecord layerOverride)
  {
    this.layerOverride = layerOverride;
  }

  /** A surrogate line type, overriding the standard line type */
  private TextStyle lineTypeOverride;

  void setLineTypeOverride(final TextStyle lineTypeOverride)
  {
    this.lineTypeOverride = lineTypeOverride;
  }

  /** A surrogate marker, overriding the standard marker */
  private int markerOverride;

  /**
   * A value of 0 stands for no override, which is why dump skips it.
   */
  void setMarkerOverride(final int markerOverride)
  {
    this.markerOverride = markerOverride;
  }

  /**
   * A null override falls back to the caller's default.
   */
  public AciColor resolveColor(final AciColor defaultColor)
  {
    return colorOverride != null ? colorOverride : defaultColor;
  }

  /**
   * As with color, a null override yields the default, which may itself be null.
   */
  public DbRecord resolveLayer(final DbRecord defaultLayer)
  {
    return layerOverride != null ? layerOverride : defaultLayer;
  }

  /**
   * Prints visibility always, but each override only when it is set.
   */
  public void dump(final PrintStream out, final String indent)
  {
    out.printf("%s%s\n", indent, describe());
    String childIndent = indent + "  ";
    // Labels are right-aligned in a 20-character column so values line up; none of the labels here
    // is longer.
    out.printf("%s%20s: %s\n", childIndent, "visible", visible);
    if (colorOverride != null)
      out.printf("%s%20s: %s\n", childIndent, "color override", colorOverride);
    if (layerOverride != null)
      out.printf("%s%20s: %s\n", childIndent, "layer override", layerOverride);
    if (lineTypeOverride != null)
      out.printf("%s%20s: %s\n", childIndent, "line type override", lineTypeOverride);
    if (markerOverride != 0)
      out.printf("%s%20s: %s\n", childIndent, "marker override", markerOverride);
  }

  /**
   * Supplies the heading line of dump; the attribute lines follow, indented two more spaces.
   */
  protected abstract String describe();
}
