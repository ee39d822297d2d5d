package unnamed;

import java.io.PrintStream;

/**
 * A point which delegates to a copied position and has a normal.
 */
public abstract class PointBase implements Point3
{
  /** The copied position all point methods delegate to. */
  private final Point3 element;

  /** A surrogate normal vector, overriding the computed normal */
  private Vector3D normalOverride;

  /**
   * Computes the normal vector
   */
  protected abstract Vector3D computeNormal();

  /**
   * The override, if set, wins; otherwise the subclass computes the normal on each call.
   */
  public Vector3D getNormal()
  {
    return normalOverride != null ? normalOverride : computeNormal();
  }

  public void setNormalOverride(final Vector3D normalOverride)
  {
    this.normalOverride = normalOverride;
  }

  /**
   * The point operations delegate to the stored position and return plain points, without the
   * normal.
   */
  @Override
  public Point3 add(final Vector3D v)
  {
    return element.add(v);
  }

  @Override
  public Point3 subtract(final Vector3D v)
  {
    return element.subtract(v);
  }

  @Override
  public Vector3D vectorFrom(final Point3 v)
  {
    return element.vectorFrom(v);
  }

  @Override
  public Point3D mutableCopy()
  {
    return element.mutableCopy();
  }

  @Override
  public double getZ()
  {
    return element.getZ();
  }

  @Override
  public double getX()
  {
    return element.getX();
  }

  @Override
  public double getY()
  {
    return element.getY();
  }

  @Override
  public boolean isFinite()
  {
    return element.isFinite();
  }

  @Override
  public double get(final Axis a)
  {
    return element.get(a);
  }

  public void dump(final PrintStream out, final String indent)
  {
    out.printf("%s%s\n", indent, describe());
    String childIndent = indent + "  ";
    out.printf("%s%20s: %s\n", childIndent, "position", element);
    out.printf("%s%20s: %s\n", childIndent, "normal", getNormal());
  }

  protected abstract String describe();

  // ========================================================================
  // ===  Construction
  // ========================================================================

  @Override
  public Object resolve()
  {
    // Resolves to a copy of the position, so the normal and its override do not carry over.
    return mutableCopy();
  }

  public PointBase(final Point3 element)
  {
    // Stores the result of mutableCopy rather than the given point.
    this.element = element.mutableCopy();
  }
}
