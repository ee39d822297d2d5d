/*
 * Reads, writes and evaluates a surface of revolution built from a profile curve, an axis point
 * and an axis direction. Streams older than APPROXIMATION_VERSION follow these with explicit u and
 * v intervals, plus two knot profiles from KNOT_PROFILE_VERSION on. Newer streams delegate the
 * rest to the parent body. evaluate prefers the parent's result and otherwise converts the profile
 * to NURBS, revolves it about the axis over the v range, adds poles according to the u singularity
 * state and trims the result.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class RotationalSplineSurface extends SubSurface {
    public static final RealInterval DEFAULT_INTERVAL = RealInterval.of(0, Angle.FULL_CIRCLE.getRadians());
    private AbstractCurve profile;
    /**
     * These defaults let equals and hashCode, which call axisPosition.equals directly, work on an
     * instance before any read.
     */
    private Point3 axisPosition = Point3.ORIGIN;
    private Vector3D axisDirection = Vector3D.DEFAULT_DIRECTION;

    @Override
    public int getVersion(AcisTokenInput in) {
        return CURRENT_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public String getTypeName(int version) {
        return "rot_spl_sur";
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        profile = AbstractCurve.readCurve(in);
        axisPosition = in.readPoint();
        axisDirection = in.readVector();
        if (in.getVersion() < APPROXIMATION_VERSION) {
            uInterval = new de.torrino.acis.Interval(in);
            vInterval = new de.torrino.acis.Interval(in);
            // Knot profiles exist only between KNOT_PROFILE_VERSION and APPROXIMATION_VERSION, and
            // the write and describe branches apply the same nesting.
            if (in.getVersion() >= KNOT_PROFILE_VERSION) {
                uKnotProfile = new KnotProfile(in);
                vKnotProfile = new KnotProfile(in);
            }
        } else {
            // For newer streams the parent body replaces the explicit intervals and profiles.
            super.readBody(in);
        }
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        AbstractCurve.writeCurve(out, profile);
        out.write(axisPosition);
        out.write(axisDirection);
        if (out.getVersion() < APPROXIMATION_VERSION) {
            out.write(uInterval);
            out.write(vInterval);
            if (out.getVersion() >= KNOT_PROFILE_VERSION) {
                uKnotProfile.write(out);
                vKnotProfile.write(out);
            }
        } else {
            super.writeBody(out);
        }
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        Collection<Described<CurveBearing>> list = new LinkedList<>();
        list.add(Described.of("Curve", profile));
        return list;
    }

    @Override
    public AttributeList describe(int version) {
        AttributeList list = super.describe(version);

        list.addAttribute("Axis Position", axisPosition);
        list.addAttribute("Axis Direction", axisDirection);
        if (version < APPROXIMATION_VERSION) {
            list.addAttribute("U Crossing", uInterval);
            list.addAttribute("V Crossing", vInterval);
            if (version >= KNOT_PROFILE_VERSION) {
                uKnotProfile.addProperties(list, "U ");
                vKnotProfile.addProperties(list, "V ");
            }
        }

        return list;
    }

    @Override
    public ParametricSurface<?, ?, ?> evaluate(RealInterval u, RealInterval v) {
        // The revolved patch below is built only when the parent yields nothing.
        ParametricSurface<?, ?, ?> s = super.evaluate(u, v);
        if (s != null) return s;

        // A null uInterval falls back to DEFAULT_RANGE for the profile evaluation.
        Curve3D curve = profile.evaluate(ObjectUtil.or(uInterval, RealInterval.DEFAULT_RANGE), false);
        if (curve != null) {
            NurbsCurve nurbs = curve.toNurbs(Tolerance.of(1e-4));
            // The u domain comes from the converted NURBS rather than from uInterval, so the poles
            // and trim below use the curve's actual parameter range.
            RealInterval uDomain = nurbs.getDomain();

            // use the v interval (checking for nullity and unboundedness) or fall back to a default 0..2*PI
            RealInterval vDomain = (vInterval != null && !vInterval.isUnbounded() ? vInterval : RealInterval.of(0, 2 * Math.PI)).intersect(v);

            TrimmedSurface<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3> s1 = TrimmedSurface.revolve(
                    nurbs,
                    axisPosition, axisDirection,
                    Angle.of(vDomain.getStart()), Angle.of(vDomain.getMax())
            );

            // A null singularity state is treated as None, so no pole is added.
            switch (ObjectUtil.or(getUSingularityType(), SingularityState.None)) {
                case None:
                    break;
                case Low:
                    // The pole point is the surface evaluated at the u start with v = 0, and it
                    // applies across the whole v range.
                    s1.addSingularity(new Singularity(Singularity.SingularityType.UPole, s1.getAccess().toEuclideanPoint(s1.evaluate(uDomain.getStart(), 0)), uDomain.getStart(), RealInterval.FULL_RANGE));
                    break;
                case High:
                    s1.addSingularity(new Singularity(Singularity.SingularityType.UPole, s1.getAccess().toEuclideanPoint(s1.evaluate(uDomain.getEnd(), 0)), uDomain.getEnd(), RealInterval.FULL_RANGE));
                    break;
                case Both:
                    // both sides are singularities
                    s1.addSingularity(new Singularity(Singularity.SingularityType.UPole, s1.getAccess().toEuclideanPoint(s1.evaluate(uDomain.getStart(), 0)), uDomain.getStart(), RealInterval.FULL_RANGE));
                    s1.addSingularity(new Singularity(Singularity.SingularityType.UPole, s1.getAccess().toEuclideanPoint(s1.evaluate(uDomain.getEnd(), 0)), uDomain.getEnd(), RealInterval.FULL_RANGE));
                    break;
                // Unknown only logs a debug message and adds no pole.
                case Unknown:
                    Debug.debug("Unhandled singularity type Unkown for %0!", this);
                    break;
            }

            // The final u restriction uses the profile's u domain, limited to the requested u range.
            return s1.trimTo(uDomain.intersect(u), vDomain);
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RotationalSplineSurface)) return false;
        if (!super.equals(o)) return false;
        RotationalSplineSurface that = (RotationalSplineSurface) o;
        return Objects.equals(profile, that.profile) &&
                axisPosition.equals(that.axisPosition) &&
                axisDirection.equals(that.axisDirection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), profile, axisPosition, axisDirection);
    }
}
