/*
 * Reads, writes and evaluates a cone stored as a base ellipse, an angle kept as its sine and
 * cosine, a U scale and a U reversal flag. Older versions without a stored U scale take it from
 * the major axis length, and those without the flag treat U as not reversed. evaluate sweeps the
 * base ellipse arc to both ends of the U range with evaluateTransform. It joins the two control
 * polygons with a linear knot vector and marks the apex as a singularity when the angle is not
 * close to zero. evaluateVector and evaluateTransform share the rule that reversal negates the U
 * scale and the angle.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * A cone surface defined by a base ellipse and a cone angle.
 *
 * <p><strong>ACIS Type Information</strong></p>
 * <table>
 * <thead><tr><th>Version constant</th><th>Version number</th><th>ACIS Type</th><th>Notes</th></thead>
 * <tr><td>Any</td><td>any</td><td>{@code cone}</td><td></td></tr>
 * </table>
 */
public class Cone extends Surface {
  private static final Point2D ORIGIN_2D = new Point();

  /**
   * First version with the u scale of cones.
   */
  private static final int VERSION_U_SCALE = VERSION_1_6;

  /**
   * First version with the u direction flag of cones.
   */
  private static final int VERSION_REVERSAL = VERSION_2_1;

  private EllipseData baseEllipse;
  private Angle angle;
  private double uScale;
  private boolean uDirectionReversed;

  @Override
  public String getTypeName(int version) {
    return "cone";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException {
    baseEllipse = new EllipseData();
    baseEllipse.read(input);
    double sin = input.readDouble();
    double cos = input.readDouble();
    // The angle is stored as its sine and cosine, in that order (0 1 for a cylinder), and written
    // back from the same two values.
    angle = Angle.of(sin, cos);
    // Example: a file older than VERSION_U_SCALE whose ellipse has a major axis of length 2 gets
    // uScale 2.
    if (input.getVersion() >= VERSION_U_SCALE) {
      uScale = input.readDouble();
    } else {
      uScale = baseEllipse.getMajorAxis().length();
    }
    if (input.getVersion() >= VERSION_REVERSAL) {
      uDirectionReversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
    } else {
      uDirectionReversed = false;
    }
    // The cone fields come before the superclass's data, in the same order that write uses.
    super.read(input);
  }

  @Override
  public void write(AcisWriter output) throws AcisException {
    baseEllipse.write(output);
    output.write(angle.getSine());
    output.write(angle.getCosine());
    // Older outputs leave out uScale, so reading them back recomputes it from the major axis
    // length.
    if (output.getVersion() >= VERSION_U_SCALE) {
      output.write(uScale);
    }
    if (output.getVersion() >= VERSION_REVERSAL) {
      output.write(BooleanFormat.FORWARD_REVERSED, uDirectionReversed);
    }
    super.write(output);
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = super.describe(version);
    attributes.addAttribute("Angle", angle);
    if (version >= VERSION_U_SCALE) {
      attributes.addAttribute("U Scale", uScale);
    }
    if (version >= VERSION_REVERSAL) {
      attributes.addAttribute("U Direction Reversed?", uDirectionReversed);
    }
    return attributes;
  }

  public EllipseData getBaseEllipse() {
    return baseEllipse;
  }

  @Override
  public ParametricSurface<?, ?, ?> evaluate(RealInterval intervalU, RealInterval intervalV) {
    // Any unbounded U range is replaced by the shared RealInterval.UNBOUNDED value before its ends
    // are used.
    if (intervalU.isUnbounded()) {
      intervalU = RealInterval.UNBOUNDED;
    }
    // Takes the part of the base ellipse inside the V range; the sign of the sine sets the boolean
    // passed along with it.
    var ellipse = baseEllipse.intersectInterval(intervalV, angle.getSine() >= 0);
    // Fails with NullPointerException when no arc is produced for the requested V range.
    NurbsCurve spline = Objects.requireNonNull(ellipse);
    double coneAngle = uDirectionReversed ? -angle.getValue() : angle.getValue();
    Point3 center = baseEllipse.getCenterPosition();
    Vector3D direction = baseEllipse.getNormal().normalize().scaleBy(uDirectionReversed ? -uScale : uScale);
    // An end at U = 0 reuses the untransformed arc; any other end maps the arc through
    // evaluateTransform at that U.
    NurbsCurve startCurve = (intervalU.getMin() == 0) ? spline : spline.transform3D(evaluateTransform(intervalU.getMin()));
    NurbsCurve endCurve = (intervalU.getMax() == 0) ? spline : spline.transform3D(evaluateTransform(intervalU.getMax()));
    ControlMesh controlMesh = ControlMesh.fromPolygonList(spline.getEvaluator(), (ListLike) ListLike.of(startCurve.getControlPoints(), endCurve.getControlPoints()));
    // Degree 1 with doubled end knots makes the surface interpolate linearly in U between the
    // start and end control polygons.
    KnotVector knotVector = new KnotVector(1, new double[]{ intervalU.getMin(), intervalU.getMin(), intervalU.getMax(), intervalU.getMax() });
    NurbsSurface surface = new TrimmedSurface<>(controlMesh, knotVector, spline.getKnots());
    // A near-zero angle means the sides are parallel and there is no apex, so no singularity is
    // added.
    if (Math.abs(coneAngle) >= 1e-8) {
      // Example: major axis 2 and cone angle 0.5 give -4, which puts the apex 4 axis steps behind
      // the centre, in the opposite direction.
      double singAbsUCoord = - baseEllipse.getMajorAxis().length() / coneAngle;
      surface.addSingularity(new Singularity(Singularity.SingularityType.UIntersection,
          center.add(direction.scaleBy(singAbsUCoord)), intervalU.getMin() + singAbsUCoord / direction.length() * intervalU.getLength(), spline.getDomain()));
    }
    // A reversed U direction flips the surface normal to match the negated axis.
    surface.setNormalInverted(uDirectionReversed);
    return surface;
  }

  /**
   * Scales the unit axis normal by v times the U scale, negated when reversed; for example uScale
   * 2 and v 3 give a vector of length 6.
   */
  public Vector3D evaluateVector(double v) {
    return baseEllipse.getNormal().normalize().scaleBy(
        v * (uDirectionReversed ? -uScale : uScale));
  }

  /**
   * Scales the cross-section by 1 plus the axis offset length times the signed angle; for example
   * offset 6 and angle 0.5 give factor 4. The length is never negative, so reversal acts only
   * through the sign of the angle.
   */
  public Transform evaluateTransform(double v) {
    double coneAngle = uDirectionReversed ? -angle.getValue() : angle.getValue();
    Point3 center = baseEllipse.getCenterPosition();
    Vector3D direction = evaluateVector(v);
    double factor = 1 + direction.length() * coneAngle;
    return Transform.translation(center.add(direction))
                    .compose(Transform.scaling(factor))
                    .compose(Transform.translationBy(center));
  }

  @Override
  public Collection<Described<CurveBearing>> getCurves() {
      return Collections.<Described<CurveBearing>>singleton(Described.of("Base Ellipse", baseEllipse));
  }

  @Override
  public Collection<Described<DescribableNode>> getSurfaces() {
    return EMPTY_SURFACES;
  }

  @SuppressWarnings("CompareToUsesNonFinal")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Cone)) return false;
    if (!super.equals(o)) return false;
    Cone that = (Cone)o;
    return DoubleUtil.equal(that.uScale, uScale) &&
        uDirectionReversed == that.uDirectionReversed &&
        Objects.equals(baseEllipse, that.baseEllipse) &&
        Objects.equals(angle, that.angle);
  }

  @Override
  public boolean hasSameDomain(Surface other) {
    if (this == other) return true;
    if (!(other instanceof Cone)) return false;
    if (!super.hasSameDomain(other)) return false;
    Cone that = (Cone)other;
    return DoubleUtil.equal(that.uScale, uScale) &&
        uDirectionReversed == that.uDirectionReversed &&
        Objects.equals(baseEllipse, that.baseEllipse) &&
        Objects.equals(angle, that.angle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), baseEllipse, angle, DoubleUtil.hash(uScale), uDirectionReversed);
  }
}
