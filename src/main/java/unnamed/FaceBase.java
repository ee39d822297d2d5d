package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.util.Iterables;
import java.io.PrintStream;

/**
 * Base of a face, with optional attribute overrides.
 */
public abstract class FaceBase
{
  /**
   * Computes the normal vector
   */
  protected abstract Vector3D computeNormal();
  /**
   * The attribute types that can be set for a face.
   */
  public static final Iterables<ObjectType> SUPPORTED_TYPES
      = Iterables.of(ObjectType.Colors, ObjectType.Layers, ObjectType.Markers, ObjectType.Visibilities, ObjectType.Normals);

  /** If <tt>false</tt>, the face is hidden */
  private boolean visible = true;

  /** A surrogate color, overriding the standard color */
  private AciColor colorOverride;

  void setVisible(final boolean visible)
  {
    this.visible = visible;
  }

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

  /** A surrogate marker, overriding the standard marker */
  private int markerOverride;

  /**
   * A value of 0 stands for no override, which is why dump skips it.
   */
  void setMarkerOverride(final int markerOverride)
  {
    this.markerOverride = markerOverride;
  }

  /** A surrogate normal vector, overriding the computed normal */
  private Vector3D normalOverride;

  void setNormalOverride(final Vector3D normalOverride)
  {
    this.normalOverride = normalOverride;
  }

  /**
   * Without an override the normal is recomputed on every call; nothing is cached.
   */
  public Vector3D getNormal()
  {
    return normalOverride != null ? normalOverride : computeNormal();
  }

  public void dump(final PrintStream out, final String indent)
  {
    out.printf("%s%s\n", indent, describe());
    String childIndent = indent + "  ";
    out.printf("%s%20s: %s\n", childIndent, "visible", visible);
    if (colorOverride != null)
      out.printf("%s%20s: %s\n", childIndent, "color override", colorOverride);
    if (layerOverride != null)
      out.printf("%s%20s: %s\n", childIndent, "layer override", layerOverride);
    if (markerOverride != 0)
      out.printf("%s%20s: %s\n", childIndent, "marker override", markerOverride);
    // Always prints a normal. The label tells whether it came from the override or from
    // computeNormal.
    out.printf("%s%20s: %s\n", childIndent, (normalOverride != null) ? "normal override" : "normal", getNormal());
  }

  protected abstract String describe();
}
