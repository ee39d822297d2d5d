/*
 * Reads, writes and evaluates the torus surface record: center, axis normal, major and minor
 * radius, and from U_VECTOR_VERSION on a u reference vector and an orientation flag, all followed
 * by the superclass data. evaluate builds the torus in a local frame by revolving a circular
 * cross-section about the z axis. Where the torus crosses its own axis, it marks those points as
 * singular. It then moves the result into the stored frame and trims it to the requested ranges.
 * equals and hasSameDomain check the same fields.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * Torus class.
 *
 * <p>Holds a torus.
 * Type name: <code>torus</code></p>
 * 
 */
public class Torus extends Surface
{
  private Point3 center;
  private Vector3D normal;
  private Vector3D uVector;
  private double majorRadius;
  private double minorRadius;
  private boolean reversed;

  @Override
  public String getTypeName(int version)
  {
    return "torus";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    // data
    center = input.readPoint();
    normal = input.readVector();
    majorRadius = input.readDouble();
    minorRadius= input.readDouble();
    // Only files at U_VECTOR_VERSION or later store the u vector and orientation flag; older ones
    // fall back to the x axis and an unreversed v direction.
    if (input.getVersion() >= U_VECTOR_VERSION)
    {
      uVector = input.readVector();
      reversed = input.readBoolean(DIRECTION_FLAG);
    }
    else
    {
      uVector = Vector3D.AXIS_X;
      reversed = false;
    }
    // The torus fields come before the superclass data in the stream, so the superclass is read
    // after them, and write keeps this order.
    super.read(input);
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    // data
    output.write(center);
    output.write(normal);
    output.write(majorRadius);
    output.write(minorRadius);
    // Older versions write neither field, which matches the defaults that read restores.
    if (output.getVersion() >= U_VECTOR_VERSION)
    {
      output.write(uVector);
      output.write(DIRECTION_FLAG, reversed);
    }
    super.write(output);
  }

  @Override
  public AttributeList describe(int version)
  {
    final AttributeList attributes = super.describe(version);

    // data
    attributes.addAttribute("Center", center);
    attributes.addAttribute("Normal", normal);
    attributes.addAttribute("Major Radius", majorRadius);
    attributes.addAttribute("Minor Radius", minorRadius);
    // This gate mirrors the stream, so older versions show neither value.
    if (version >= U_VECTOR_VERSION)
    {
      attributes.addAttribute("U Vector", uVector);
      attributes.addAttribute("V Direction Reversed?", reversed);
    }
    return attributes;
  }

  @Override
  public Collection<Described<CurveBearing>> getCurves()
  {
    return EMPTY_CURVES;
  }

  @Override
  public Collection<Described<DescribableNode>> getSurfaces()
  {
    return EMPTY_SURFACES;
  }

  @Override
  public ParametricSurface<?, ?, ?> evaluate(RealInterval paraU, RealInterval paraV)
  {
    // An unbounded range becomes one full turn, from 0 to 2π.
    if (paraU.isUnbounded()) paraU = RealInterval.of(0, 2 * Math.PI);
    if (paraV.isUnbounded()) paraV = RealInterval.of(0, 2 * Math.PI);
    // The cross-section is a circle of the minor radius in the x-y plane, centred on the x axis at
    // the major radius and spanning the u range.
    final Trajectory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> crossSection = CurveBase.createArc3D(new Point3Impl(majorRadius, 0, 0), Vector3D.AXIS_X, Vector3D.AXIS_Y, minorRadius,
        Angle.fromRadians(paraU.start()), Angle.fromRadians(paraU.getLength()));
    // Revolving about the z axis through the origin gives the torus in local coordinates. When
    // reversed, the start angle is taken from the negated end of the v range instead of its start.
    final NurbsSurface result = TrimmedSurface.revolve(crossSection, Point3.ORIGIN, Vector3D.AXIS_Z,
        Angle.fromRadians(reversed ? paraV.negatedEnd() : paraV.start()),
        Angle.fromRadians(reversed ? paraV.getLength() : paraV.end()));
    // Once the minor radius reaches the major radius, the tube meets the axis. Example: major 3
    // and minor 5 give circleHeight = sqrt(25 - 9) = 4, so singular points sit at z = 4 and z =
    // -4. With equal radii the height is 0 and only one point, at the origin, is added.
    if (minorRadius >= majorRadius)
    {
      // Create singularity
      final double circleHeight = Math.sqrt(NumberUtil.square(minorRadius) - NumberUtil.square(majorRadius));
      final Point3Impl top = new Point3Impl(0, 0, circleHeight);
      // Projecting the point onto the cross-section gives its u parameter, and the singularity
      // spans the whole v domain.
      final Curve3D.Evaluation topEvaluation = crossSection.project(top);
      result.addSingularity(new Singularity(Singularity.SingularityType.UIntersection,
          top, topEvaluation.getParameter(), result.getVDomain()));
      if (minorRadius > majorRadius)
      {
        final Point3Impl bottom = new Point3Impl(0, 0, -circleHeight);
        final Curve3D.Evaluation bottomEvaluation = crossSection.project(bottom);
        result.addSingularity(new Singularity(Singularity.SingularityType.UIntersection,
            bottom, bottomEvaluation.getParameter(), result.getVDomain()));
      }
    }
    // The local frame maps x to the u vector, z to the normal and y to their cross product; the
    // rotation is applied before the translation to the center.
    final Vector3D xAxis = this.uVector.normalized();
    final Vector3D zAxis = this.normal.normalized();
    final Vector3D yAxis = zAxis.cross(xAxis).normalized();
    final NurbsSurface surface = result.transform3D(
        Geometries.translation(this.center).multiply((Transform) Matrix3x3.fromColumns(xAxis, yAxis, zAxis))).trimTo(paraU, paraV);
    // Because ^ binds more loosely than <, this is reversed XOR a negative minor radius: either
    // condition alone inverts the normal, and both together cancel out.
    surface.setNormalInverted(reversed ^ minorRadius < 0);
    return surface;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof Torus)) return false;
    if (!super.equals(obj)) return false;
    final Torus that = (Torus) obj;
    return DoubleUtil.nearlyEqual(that.majorRadius, this.majorRadius) &&
           DoubleUtil.nearlyEqual(that.minorRadius, this.minorRadius) &&
           this.reversed == that.reversed &&
           Objects.equals(this.center, that.center) &&
           Objects.equals(this.normal, that.normal) &&
           Objects.equals(this.uVector, that.uVector);
  }

  @Override
  public boolean hasSameDomain(Surface obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof Torus)) return false;
    // Uses the same field comparisons as equals, but checks the superclass part with
    // hasSameDomain.
    if (!super.hasSameDomain(obj)) return false;
    final Torus that = (Torus) obj;
    return DoubleUtil.nearlyEqual(that.majorRadius, this.majorRadius) &&
           DoubleUtil.nearlyEqual(that.minorRadius, this.minorRadius) &&
           this.reversed == that.reversed &&
           Objects.equals(this.center, that.center) &&
           Objects.equals(this.normal, that.normal) &&
           Objects.equals(this.uVector, that.uVector);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), center, normal, uVector, DoubleUtil.hashOf(majorRadius), DoubleUtil.hashOf(minorRadius), reversed);
  }
}
