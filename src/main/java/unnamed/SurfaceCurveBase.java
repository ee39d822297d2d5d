/*
 * Holds the shared body format for sub-surfaces defined by a surface and a curve on it. readBody
 * and writeBody walk the same version-dependent sequence. First come the surface and curve
 * records. Files before DIRECTION_VERSION then store a direction and an angle as cosine and sine.
 * Next, from BOUNDS_VERSION on, come bounds, a tolerance and the superclass body; older files
 * instead store the inherited u and v intervals, the closure state and, from PROFILE_VERSION on,
 * knot profiles.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * <p>Surface Curve Base class.</p>
 *
 * <p>Holds a curve on a surface.</p>
 * 
 */
public abstract class SurfaceCurveBase extends SubSurface
{
  // Data
  private Surface surface;
  private AbstractCurve curve;
  private NurbsData bounds;  // only for versions since BOUNDS_VERSION
  private double tolerance;
  protected Vector3D direction;
  protected Angle interval;

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException
  {
    surface = Surface.readSurface(input);
    curve = AbstractCurve.readCurve(input);
    if (input.getVersion() < DIRECTION_VERSION)
    {
      direction = input.readVector();
      // The two doubles are the cosine and the sine, in the order writeBody emits them.
      interval = Angle.of(input.readDouble(), input.readDouble());
    }
    if (input.getVersion() >= BOUNDS_VERSION)
    {
      // Optional bounds
      bounds = new NurbsData();
      bounds.readFields(input);
      tolerance = input.readDouble();
      // Newer files hand the inherited fields to the superclass body, while older ones read those
      // fields directly in the branch below.
      super.readBody(input);
    }
    else
    {
      uInterval = new de.torrino.acis.Interval(input);
      vInterval = new de.torrino.acis.Interval(input);
      // Only the u closure state is present in this older layout.
      uOpenState = input.readEnum(ClosureState.class, ClosureState::fromCode);
      if (input.getVersion() >= PROFILE_VERSION)
      {
        uKnotProfile = new KnotProfile(input);
        vKnotProfile = new KnotProfile(input);
      }
    }
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException
  {
    Surface.writeSurface(output, surface);
    AbstractCurve.writeCurve(output, curve);
    if (output.getVersion() < DIRECTION_VERSION)
    {
      // For versions before DIRECTION_VERSION, direction and interval must be non-null at this
      // point.
      output.write(direction);
      output.write(interval.cos());
      output.write(interval.sin());
    }
    // From BOUNDS_VERSION on, bounds must be non-null, and readBody sets it only for such
    // versions.
    if (output.getVersion() >= BOUNDS_VERSION)
    {
      // Optional bounds
      bounds.writeFields(output);
      output.write(tolerance);
      super.writeBody(output);
    }
    else
    {
      output.write(uInterval);
      output.write(vInterval);
      output.write(uOpenState);
      if (output.getVersion() >= PROFILE_VERSION)
      {
        uKnotProfile.write(output);
        vKnotProfile.write(output);
      }
    }
  }

  @Override
  protected boolean hasExtraFlag()
  {
    return false;
  }

  @Override
  public int getVersion(AcisTokenInput input)
  {
    // Reports CURRENT_VERSION whatever the input says.
    return CURRENT_VERSION;
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes()
  {
    // Builds a fresh list rather than extending the superclass one, holding the surface and then
    // the curve.
    final Collection<Described<CurveBearing>> result = new LinkedList<>();

    // Parameter surface
    result.add(Described.of("Surface", surface));

    // Parameter curve
    result.add(Described.of("Curve", curve));

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof SurfaceCurveBase)) return false;
    if (!super.equals(obj)) return false;
    final SurfaceCurveBase that = (SurfaceCurveBase) obj;
    // Only the tolerance is compared approximately. The objects, including bounds, direction and
    // angle, which may be null, go through Objects.equals.
    return DoubleUtil.nearlyEqual(that.tolerance, this.tolerance) &&
           Objects.equals(this.surface, that.surface) &&
           Objects.equals(this.curve, that.curve) &&
           Objects.equals(this.bounds, that.bounds) &&
           Objects.equals(this.direction, that.direction) &&
           Objects.equals(this.interval, that.interval);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), surface, curve, bounds, DoubleUtil.hashOf(tolerance), direction, interval);
  }
}
