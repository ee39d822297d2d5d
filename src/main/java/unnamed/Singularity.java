package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Describes a singularity situation on a surface.
 */
public class Singularity {
    /**
     * uEvaluator getting the first param.
     */
    private static final BiFunctionBase<PlanePoint, Singularity, Coord2D> uEvaluator =
            (singularity, coord) -> new PlanePointImpl(singularity.getIntervalU().getStart(), coord.getY());
    /**
     * vEvaluator getting second param.
     */
    private static final BiFunctionBase<PlanePoint, Singularity, Coord2D> vEvaluator =
            (singularity, coord) -> new PlanePointImpl(coord.getX(), singularity.getIntervalV().getStart());

    /**
     * Pole or intersection along u or v; each type fixes one parameter through its evaluator.
     */
    public enum SingularityType {
        /**
         * Pole in u direction.
         */
        UPole(true, Axis.X, uEvaluator),

        /**
         * Pole in v direction.
         */
        VPole(true, Axis.Y, vEvaluator),
        /**
         * U intersection.
         */
        UIntersection(false, Axis.X, uEvaluator),
        /**
         * V intersection.
         */
        VIntersection(false, Axis.Y, vEvaluator);

        /**
         * Direction of the pole.
         */
        public final Axis direction;
        /**
         * The other direction.
         */
        public final Axis otherDirection;
        /**
         * Vector3D.
         */
        private final BiFunctionBase<PlanePoint, Singularity, Coord2D> evaluator;
        /**
         * True if this is a pole.
         */
        private final boolean isPole;

        SingularityType(boolean isPole, Axis direction, BiFunctionBase<PlanePoint, Singularity, Coord2D> evaluator) {
            this.isPole = isPole;
            this.direction = direction;
            // The other direction is always the remaining axis.
            this.otherDirection = direction == Axis.X ? Axis.Y : Axis.X;

            this.evaluator = evaluator;
        }

        /**
         * Returns if this is a pole.
         *
         * @return true if it is
         */
        public boolean isPole() {
            return isPole;
        }
    }

    /**
     * U types.
     */
    public final static Set<SingularityType> uTypes = Collections.unmodifiableSet(new HashSet<>(
            Lists.asList(SingularityType.UPole, SingularityType.UIntersection)
    ));
    /**
     * V types.
     */
    public final static Set<SingularityType> vTypes = Collections.unmodifiableSet(new HashSet<>(
            Lists.asList(SingularityType.VPole, SingularityType.VIntersection)
    ));
    /**
     * Type of singularity. (Pole in u direction etc.).
     */
    final private SingularityType type;
    /**
     * Point to evaluate.
     */
    final private Point3 point;
    /**
     * Parameter.
     */
    final private RealInterval intervalU;
    /**
     * Parameter.
     */
    final private RealInterval intervalV;

    /**
     * Creates a new singularity.
     *
     * @param type   type of singularity.
     * @param point  point where we are
     * @param paramU gives the parameter in u
     * @param rangeV parameter range in v
     */
    public Singularity(SingularityType type, Point3 point, double paramU, RealInterval rangeV) {
        // A single u parameter becomes a point interval, as u types require.
        this(type, point, new Range(paramU, paramU), rangeV);
    }

    /**
     * Creates a new singularity.
     *
     * @param type   type of singularity.
     * @param point  point where we are
     * @param rangeU parameter range in u
     * @param rangeV parameter range in v
     */
    public Singularity(SingularityType type, Point3 point, RealInterval rangeU, RealInterval rangeV) {
        if (rangeU.isValid() && rangeV.isValid()) {
            switch (type) {
                case UPole:
                    /* fall through */
                case UIntersection:
                    // U types fix u, so the u range must be a single value.
                    if (!rangeU.isSingular()) {
                        throw new IllegalArgumentException("intervalU has to be singular for type " + type + "!");
                    }
                    break;
                case VPole:
                    /* fall through */
                case VIntersection:
                    // V types fix v, so the v range must be singular.
                    if (!rangeV.isSingular()) {
                        throw new IllegalArgumentException("intervalV has to be singuler for type " + type + "!");
                    }
                // The V cases reach the default only to break; no other check runs.
                default:
                    break;
            }
            this.type = type;
            this.point = point;
            this.intervalU = rangeU;
            this.intervalV = rangeV;
        } else {
            // Both ranges must be valid for any type.
            throw new IllegalArgumentException("Crossing has to be valid!");
        }
    }

    /**
     * Returns the type.
     *
     * @return type of singularity
     */
    public SingularityType getType() {
        return type;
    }

    /**
     * Returns point.
     *
     * @return point.
     */
    public Point3 getPoint() {
        return point;
    }

    /**
     * Returns the u parameter.
     *
     * @return parameter.
     */
    public RealInterval getIntervalU() {
        return intervalU;
    }
    /**
     * Returns the v parameter.
     *
     * @return parameter.
     */
    public RealInterval getIntervalV() {
        return intervalV;
    }

    /**
     * Returns complete domain.
     *
     * @return domain
     */
    public BoundingBox getDomain() {
        return BoundingBox.of(intervalU, intervalV);
    }

    /**
     * Returns uv point.
     *
     * @return point.
     */
    public PlanePoint getUVPoint() {
        return PlanePoint.of(intervalU.getMid(), intervalV.getMid());
    }

    /**
     * Checks whether this singularities matches the given paramters.
     *
     * @param knotsU       knot vector u
     * @param paramU       u
     * @param knotsV       knot vector v
     * @param paramV       v
     * @param tolerance    tolerance to be used
     * @return true if it does
     */
    boolean matches(KnotVector knotsU, double paramU, KnotVector knotsV, double paramV, Tolerance tolerance) {
        // Parameters are converted to knot space before comparing with the stored intervals.
        double nurbsU = knotsU.normalize(paramU);
        double nurbsV = knotsV.normalize(paramV);
        switch (type) {
            case UPole:
                /* fall through */
            case UIntersection:
                // U types match anywhere along v but only near the fixed u value.
                return intervalV.contains(nurbsV) && isNear(intervalU.getStart(), knotsU, nurbsU, tolerance);
            case VPole:
                /* fall through */
            case VIntersection:
                return intervalU.contains(nurbsU) && isNear(intervalV.getStart(), knotsV, nurbsV, tolerance);
            default:
                return false;
        }
    }

    /**
     * Checks if this nurbsv is near the given point.
     *
     * @param point point to compare against
     * @param knots knots
     * @param nurbs parameter for the knots
     * @param abs   tolerance to be used
     * @return true if distance is below nurb threshold
     */
    private static boolean isNear(double point, KnotVector knots, double nurbs, Tolerance abs) {
        final int span = knots.findSpan(point);
        // Tolerance scales with the length of the knot span containing the point.
        final double length = knots.knotAt(span + 1) - knots.knotAt(span);
        double tolerance = abs.forLength(length);

        if (Math.abs(nurbs - point) <= tolerance) {
            return true;
        } else if (knots.isPeriodic()) {
            // For periodic knots the parameter is shifted one period toward the point, so values
            // at both ends of the domain still match.
            if (nurbs < point) {
                nurbs += knots.getPeriod().length();
            } else {
                nurbs -= knots.getPeriod().length();
            }
            return Math.abs(nurbs - point) <= tolerance;
        } else {
            return false;
        }
    }

    /**
     * Evaluates this singularity's type for the given parameter.
     *
     * @param param1 parameter 1
     * @return uv point
     */
    public PlanePoint evaluate(Coord2D param1) {
        // Replaces the fixed coordinate with the singular parameter and keeps the other.
        return type.evaluator.apply(this, param1);
    }

    /**
     * Transposes this singularity.
     */
    public Singularity transpose() {
        SingularityType newType;
        switch (type) {
            case UPole:
                newType = SingularityType.VPole;
                break;
            case UIntersection:
                newType = SingularityType.VIntersection;
                break;
            case VPole:
                newType = SingularityType.UPole;
                break;
            case VIntersection:
                newType = SingularityType.UIntersection;
                break;
            default:
                throw new InternalError("Must not get here!");
        }

        // Swapping u and v ranges together with the type keeps the singular check valid.
        return new Singularity(newType, point, intervalV, intervalU);
    }

    /**
     * Transforms the v param of this singularity.
     *
     * @param oldRange old range
     * @param newRange new range to be scaled to.
     * @return transformed singularity.
     */
    public Singularity transformV(RealInterval oldRange, RealInterval newRange
    ) {
        return new Singularity(type, point, intervalU,
                mapInterval(intervalV, oldRange, newRange));
    }

    /**
     * Transforms the u and v params of this singularity.
     *
     * @param oldURange old range u
     * @param newURange new range u
     * @param oldVRange old range v
     * @param newVRange new range v
     * @return transformed singularity.
     */
    public Singularity transformUV(RealInterval oldURange, RealInterval newURange, RealInterval oldVRange, RealInterval newVRange
    ) {
        return new Singularity(type, point,
                mapInterval(intervalU, oldURange, newURange),
                mapInterval(intervalV, oldVRange, newVRange));
    }

    /**
     * Returns a singularity with a transformed point.
     *
     * @param transform to be applied.
     * @return transformed singularity.
     */
    public Singularity transformPoint(Transform transform) {
        // Only the 3D point changes; parameter ranges stay the same.
        return new Singularity(type, transform.apply(point), intervalU, intervalV);
    }

    @Override
    public String toString() {
        return String.format("Singularity(%s, %s, %s, %s)", type, point, intervalU, intervalV);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Singularity that = (Singularity) o;
        return type == that.type &&
                point.equals(that.point) &&
                intervalU.equals(that.intervalU) &&
                intervalV.equals(that.intervalV);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, point, intervalU, intervalV);
    }

    /**
     * Writes a singularity.
     *
     * @param writer writer
     */
    public void writeTo(XmlWriter writer) {
        // Version 1 must match the check in fromXml.
        writer.element("singularity",
                "version", 1,
                "type", this.type,
                "point_x", this.point.getX(),
                "point_y", this.point.getY(),
                "point_z", this.point.getZ(),
                "int_u_start", this.intervalU.getStart(),
                "int_u_end", this.intervalU.getEnd(),
                "int_v_start", this.intervalV.getStart(),
                "int_v_end", this.intervalV.getEnd()
        );
    }

    /**
     * Reads a singularity from xml.
     *
     * @param element element to read from
     * @return singularity
     */
    public static Singularity fromXml(Element element) {
        XmlUtil.checkElement(element, "singularity", 1);
        final SingularityType type = XmlUtil.readEnum(element, "type", SingularityType.class);
        Point3 point = Point3.of(
                XmlUtil.readDouble(element, "point_x"),
                XmlUtil.readDouble(element, "point_y"),
                XmlUtil.readDouble(element, "point_z")
        );
        RealInterval intervalU = RealInterval.of(
                XmlUtil.readDouble(element, "int_u_start"),
                XmlUtil.readDouble(element, "int_u_end")
        );
        RealInterval intervalV = RealInterval.of(
                XmlUtil.readDouble(element, "int_v_start"),
                XmlUtil.readDouble(element, "int_v_end")
        );
        // Passes through the constructor, so invalid or non-singular read data throws.
        return new Singularity(type, point, intervalU, intervalV);
    }

    /**
     * Returns mapped interval.
     *
     * @param interval to be mapped
     * @param i1       source interval
     * @param i2       target interval
     * @return new interval
     */
    public static RealInterval mapInterval(RealInterval interval, RealInterval i1, RealInterval i2) {
        // Linear map from i1 to i2, e.g. 5 in 0..10 mapped to 0..20 gives 10; a zero-length i1
        // divides by zero.
        double lengthRatio = i2.length() / i1.length();
        double offset = i2.getStart() - i1.getStart() * lengthRatio;

        // Singular intervals stay point intervals so constructor checks still hold.
        return interval.isSingular() ?
                new Range(interval.getStart() * lengthRatio + offset, interval.getStart() * lengthRatio + offset)
                : new Range(interval.getStart() * lengthRatio + offset,
                interval.getEnd() * lengthRatio + offset);
    }
}
