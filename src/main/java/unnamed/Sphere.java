/*
 * Holds a sphere's center, radius and orientation and turns them into a trimmed NURBS surface.
 * read and write handle the point and radius, then the two axes and the reversal flag from
 * SPHERE_AXES_VERSION, then the superclass data. evaluate builds a sphere around the origin by
 * revolving a circular arc and marks its poles. It then rotates and translates the result into
 * place using the stored axes and center.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

public class Sphere extends Surface {
    private Point3 center;
    private double radius;
    /**
     * Defaults for streams that predate SPHERE_AXES_VERSION.
     */
    private Vector3D uvXAxis = Vector3D.X_AXIS;
    private Vector3D poleDirection = Vector3D.Z_AXIS;
    private boolean vDirectionReversed;

    @Override
    public String getTypeName(int version) {
        return "sphere";
    }

    @Override
    public void read(AcisTokenInput input) throws AcisException {
        this.center = input.readPoint();
        this.radius = input.readDouble();
        if(input.getVersion() >= SPHERE_AXES_VERSION) {
            this.uvXAxis = input.readVector();
            this.poleDirection = input.readVector();
            this.vDirectionReversed = input.readBoolean(DIRECTION_FLAG);
        } else {
            this.uvXAxis = Vector3D.X_AXIS;
            this.poleDirection = Vector3D.Z_AXIS;
            this.vDirectionReversed = false;
        }
        super.read(input);
    }

    @Override
    public void write(AcisWriter output) throws AcisException {
        output.writePoint(this.center);
        output.writeDouble(this.radius);
        if(output.getVersion() >= SPHERE_AXES_VERSION) {
            output.writeVector(this.uvXAxis);
            output.writeVector(this.poleDirection);
            output.writeBoolean(DIRECTION_FLAG, this.vDirectionReversed);
        }
        super.write(output);
    }

    @Override
    public AttributeList describe(int version) {
        final AttributeList result = super.describe(version);
        result.addAttribute("Center", this.center);
        result.addAttribute("Radius", this.radius);
        if(version >= SPHERE_AXES_VERSION) {
            result.addAttribute("UV X Axis", this.uvXAxis);
            result.addAttribute("Pole Direction", this.poleDirection);
            result.addAttribute("V Direction Reversed?", this.vDirectionReversed);
        }
        return result;
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves() {
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces() {
        return EMPTY_SURFACES;
    }

    @Override
    public ParametricSurface<?, ?, ?> evaluate(RealInterval u, RealInterval v) {
        final RealInterval refU;
        // An unbounded u becomes the arc from -π/2 to π/2, which reaches both poles. A bounded u
        // is used as given.
        if(u.isUnbounded()) {
            refU = RealInterval.of(-Math.PI / 2, Math.PI / 2);
        } else {
            refU = u;
        }
        final RealInterval refV;
        // An unbounded v becomes a full turn, 0 to 2π. When vDirectionReversed is set, the
        // revolution below starts at the interval's end and sweeps by its negative length. For
        // example, v = [0, 2π] gives a start of 2π and a sweep of -2π.
        if(v.isUnbounded()) {
            refV = RealInterval.of(0, Math.PI * 2);
        } else {
            refV = v;
        }

        // create a circle
        final Trajectory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> circle = CurveBase.createArc3D(
                Point3.ORIGIN,
                Vector3D.X_AXIS,
                Vector3D.Z_AXIS,
                this.radius,
                Angle.fromRadians(refU.getStart()),
                Angle.fromRadians(refU.getLength())
        );
        // create the spline
        final NurbsSurface spline = TrimmedSurface.revolve(
                circle,
                Point3.ORIGIN,
                Vector3D.REVOLUTION_AXIS,
                Angle.fromRadians(vDirectionReversed ? refV.getEnd() : refV.getStart()),
                Angle.fromRadians(vDirectionReversed ? -refV.getLength() : refV.getLength()));
        // add the pole singularities if needed
        if(refU.contains(-Math.PI / 2)) {
            // A pole is registered only when the u range includes it: (0, 0, -radius) is passed 0
            // and (0, 0, radius) is passed 1, and both span the whole v domain. For u = [0, π/2],
            // only the second is added.
            spline.addSingularity(new Singularity(Singularity.SingularityType.UPole, new Point3Impl(0, 0, -this.radius),0, spline.getVDomain()));
        }
        if(refU.contains(Math.PI / 2)) {
            spline.addSingularity(new Singularity(Singularity.SingularityType.UPole, new Point3Impl(0, 0, this.radius),1, spline.getVDomain()));
        }
        // describe the coordinate transformation in 3D
        final Vector3D xAxis = this.uvXAxis.normalized();
        final Vector3D zAxis = this.poleDirection.normalized();
        // Both stored axes are normalized so that a non-unit vector does not scale the result. y
        // is z cross x, normalized again because that product is shorter than unit length whenever
        // x and z are not perpendicular.
        final Vector3D yAxis = zAxis.cross(xAxis).normalized();
        // build the post surface transformation
        final Transform transform = Geometries.translation(center).multiply(Transform.affine(
                xAxis.getX(), yAxis.getX(), zAxis.getX(), 0,
                xAxis.getY(), yAxis.getY(), zAxis.getY(), 0,
                xAxis.getZ(), yAxis.getZ(), zAxis.getZ(), 0
        ));
        // The matrix columns are the x, y and z axes, so local (1, 0, 0) maps to the normalized
        // uvXAxis before the shift to center. The normal flip matches the negative sweep used for
        // a reversed v.
        spline.setNormalInverted(vDirectionReversed);
        final NurbsSurface transformed = spline.transform3D(transform);
        // Trimming uses the same resolved u and v ranges that the arc and the revolution were
        // built from.
        return transformed.trimTo(refU.getStart(), refU.getEnd(), refV.getStart(), refV.getEnd());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sphere)) return false;
        if (!super.equals(o)) return false;
        Sphere that = (Sphere) o;
        return DoubleUtil.areEqual(that.radius, this.radius)
                && vDirectionReversed == that.vDirectionReversed
                && Objects.equals(center, that.center)
                && Objects.equals(uvXAxis, that.uvXAxis)
                && Objects.equals(poleDirection, that.poleDirection);
    }

    /**
     * Checks the same fields as equals, but relies on the superclass's hasSameDomain instead of
     * its equals.
     */
    public boolean hasSameDomain(Surface other) {
        if (this == other) return true;
        if (!(other instanceof Sphere)) return false;
        if (!super.hasSameDomain(other)) return false;
        Sphere that = (Sphere) other;
        return DoubleUtil.areEqual(that.radius, this.radius)
                && vDirectionReversed == that.vDirectionReversed
                && Objects.equals(center, that.center)
                && Objects.equals(uvXAxis, that.uvXAxis)
                && Objects.equals(poleDirection, that.poleDirection);
    }

    public int hashCode() {
        // The radius is hashed through DoubleUtil.hash, paired with the DoubleUtil.areEqual
        // comparison in equals.
        return Objects.hash(super.hashCode(), center, DoubleUtil.hash(radius), uvXAxis, poleDirection,  vDirectionReversed);
    }

}
