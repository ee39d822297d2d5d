package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.PolylinePath;

/**
 * A path builder constructing arcs, pies and chords.
 */
public class ArcPathBuilder extends ArcShape
{
  private final Vector3D startAxis;
  private final Angle sweep;
  private final ArcType arcType;

  public ArcPathBuilder(Point3 center, double radius, Vector3D outVector, Vector3D startAxis, Angle sweep, ArcType arcType)
  {
    super(new Point3D(center), radius, outVector);
    this.startAxis = startAxis;
    this.sweep = sweep;
    this.arcType = arcType;
  }

  /** {@inheritDoc}
   *
   * The coordinates of the returned path are in the plane given by the arc property
   * {@code outVector}. The origin is given by the {@code center} property.
   */
  @Override
  public PolylinePath toPolyline(int pathSweepSteps)
  {
    // Uses at least 2 segments; a larger step count or wider sweep adds more. The step count is
    // the number of segments a full turn gets.
    int n = Math.max(2, (int)(Math.abs(pathSweepSteps * sweep.getRadians()) / (2 * Math.PI)));
    // Capacity is n+1 arc points, plus one for the centre point of a pie.
    PolylinePath path = new PolylinePath(n + (arcType == ArcType.Pie ? 2 : 1));
    double gamma = sweep.getRadians() / n;

    // A zero sweep produces an empty path.
    if (gamma == 0.0)
    {
      return path;  // This is the empty path
    }

    // The start axis is taken from world coordinates into the plane of the arc.
    Vector3D startVector = Entity.buildTransform(normal, 0.0).inverse().transform(startAxis);
    // A start axis along the normal has no direction in the plane, so no start angle exists.
    if (startVector.getX() == 0.0 && startVector.getY() == 0.0)
    {
      return path;  // This is the empty path
    }
    double phi = Math.atan2(startVector.getY(), startVector.getX());

    // Generate all points of the arc
    for (int i = 0; i <= n; i++)
    {
      double phiI = phi + i * gamma;
      path.add(radius * Math.cos(phiI), radius * Math.sin(phiI));
    }

    switch (arcType)
    {
      // A pie runs through the centre and back to the start. A chord closes the ends directly.
      case Pie:
        path.add(0.0, 0.0);
        path.close();
        break;
      case Chord:
        path.close();
        break;
      default:
        break;
    }
    return path;
  }

}
