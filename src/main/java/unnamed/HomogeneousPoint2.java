package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * A two-dimensional point in homogeneous coordinates.
 * <p>
 * The suffix {@code 2} is used to indicate the two Cartesian dimensions; in this case, this is plainly denoted by
 * having two coordinate accessors {@link #getX()} and {@link #getY()}. It is followed by the (implicit) homogeneous
 * component {@link #getW()}.
 *
 * @see HomogeneousPoint3 Three-dimensional homogeneous point
 */
public interface HomogeneousPoint2 extends Coord, Resolvable {
    /**
     * The origin of the coordinate system; having 1 as homogeneous component and 0 elsewhere.
     */
    HomogeneousPoint2 ORIGIN = new AbstractPoint2() {
        // The coordinates never change, so the hash is computed once and reused.
        final int hash = Objects.hash(0D, 0D, 1D);

        @Override public double getX() { return 0; }
        @Override public double getY() { return 0; }
        @Override public double getW() { return 1; }
        @Override public boolean isAtInfinity() { return false; }
        // The constant cannot change, so copy() hands back the same instance instead of allocating
        // a new point.
        @Override public HomogeneousPoint2 copy() { return this; }
        @Override public int hashCode() { return hash; }

        @Override public Object resolve() { return copy(); }
    };

    /**
     * All components are zero. Because w == 0, this point is at infinity, and toCartesian() yields
     * PlanePoint.UNDEFINED.
     */
    HomogeneousPoint2 INFINITY = new AbstractPoint2() {
        final int hash = Objects.hash(0D, 0D, 0D);

        @Override public double getX() { return 0; }
        @Override public double getY() { return 0; }
        @Override public double getW() { return 0; }
        @Override public boolean isAtInfinity() { return true; }
        @Override public HomogeneousPoint2 copy() { return this; }
        @Override public int hashCode() { return hash; }

        @Override public Object resolve() { return copy(); }
    };

    /**
     * Get the X coordinate.
     *
     * @return the X coordinate.
     */
    double getX();

    /**
     * Get the Y coordinate.
     *
     * @return the Y coordinate.
     */
    double getY();

    /**
     * Get the homogeneous weight.
     *
     * @return the homogeneous component.
     */
    double getW();

    @Override
    default double get(Axis axis) {
        switch (axis) {
            case X: return getX();
            case Y: return getY();
            // A 2D point has no Z component. Reporting 0 lets callers ask for all four axes
            // without special-casing.
            case Z: return 0D;
            case W: return getW();
            default: throw new IllegalArgumentException("Unexpected coordinate " + axis);
        }
    }

    default HomogeneousPoint2 copy() {
        return new Point3DWithW(this);
    }

    default boolean isAtInfinity() {
        // This is an exact test against zero. A tiny nonzero w still counts as finite, and
        // toCartesian() will divide by it.
        return getW() == 0;
    }

    /**
     * Local method to add two homogeneous points.
     *
     * @param other the second summand.
     * @return the sum of the two points.
     */
    default HomogeneousPoint2 add(HomogeneousPoint2 other) {
        // Components and weights are added one by one. Example: (1,0|1) + (1,0|1) = (2,0|2), whose
        // Cartesian point is (1,0), not (2,0).
        return new Point3DWithW(getX() + other.getX(), getY() + other.getY(), getW() + other.getW());
    }

    /**
     * Get the scalar product of this homogeneous point.
     *
     * @param k the scalar to multiply this point with.
     * @return the scaled point.
     */
    default HomogeneousPoint2 scale(double k) {
        // With k == 1 this goes through copy(), so the ORIGIN and INFINITY constants return
        // themselves.
        return k == 1D ? copy() : new Point3DWithW(k*getX(), k*getY(), k*getW());
    }

    /**
     * Get the equivalent cartesian point for this homogeneous point.
     *
     * @return the cartesian point; or {@link PlanePoint#UNDEFINED} if this is a point
     *   at infinity.
     */
    default PlanePoint toCartesian() {
        double w = getW();
        if (w == 0D)
            return PlanePoint.UNDEFINED;
        // Example: (4,6|2) gives wInv = 0.5 and the Cartesian point (2,3).
        final double wInv = 1D/w;
        return new PlanePointImpl(wInv*getX(), wInv*getY());
    }

    default HomogeneousPoint3 toDirectionVector() {
        // A direction vector gets z = 0. W is kept as it is.
        return toVector3(0D);
    }

    default HomogeneousPoint3 toVector3(final double z) {
        // The result is a view, not a snapshot. Every getter reads this point again, and
        // toPoint2() returns this very point.
        return new HomogeneousPoint3.AbstractPoint3() {
            @Override public double getW() { return HomogeneousPoint2.this.getW(); }
            @Override public double getZ() { return z; }
            @Override public double getX() { return HomogeneousPoint2.this.getX(); }
            @Override public double getY() { return HomogeneousPoint2.this.getY(); }

            @Override
            public HomogeneousPoint2 toPoint2() { return HomogeneousPoint2.this; }

            @Override
            public boolean equals(Object o) { return Coord4D.coordsEqual(this, o); }

            @Override
            public int hashCode() { return Coord4D.hash(this); }
        };
    }

    /**
     * Create a {@link HomogeneousPoint2} from a {@link Coord}.
     *
     * @param point the {@link Coord}.
     * @return a homogeneous vector having the same {@link #getX() X}, {@link #getY() Y}
     *   and {@link #getW() W} coordinates as {@code point}.
     */
    static HomogeneousPoint2 from(final Coord point) {
        // Existing homogeneous points are returned as they are, not copied. Other points get a
        // view that reads the source through get(Axis) on each call.
        if (point instanceof HomogeneousPoint2)
            return (HomogeneousPoint2)point;
        else {
            final Coord source = point;
            return new HomogeneousPoint2() {
                @Override public double getX() { return source.get(Axis.X); }
                @Override public double getY() { return source.get(Axis.Y); }
                @Override public double getW() { return source.get(Axis.W); }
            };
        }
    }

    static boolean equalsPoint(HomogeneousPoint2 point, Object o) {
        if (point == o)
            return true;
        else if (!(o instanceof HomogeneousPoint2))
            return false;
        else {
            HomogeneousPoint2 hc4D = (HomogeneousPoint2)o;
            // Components are compared raw, with no scaling by w. So (1,1|1) and (2,2|2) are not
            // equal here, even though they name the same Cartesian point.
            return DoubleUtil.approxEquals(point.getX(), hc4D.getX())
                && DoubleUtil.approxEquals(point.getY(), hc4D.getY())
                && DoubleUtil.approxEquals(point.getW(), hc4D.getW())
                ;
        }

    }

    static int hashOf(HomogeneousPoint2 point) {
        return Objects.hash(DoubleUtil.canonical(point.getX()),
                            DoubleUtil.canonical(point.getY()),
                            DoubleUtil.canonical(point.getW())
        );
    }

    static String formatPoint(HomogeneousPoint2 point) {
        return "[" + point.getX() + ',' + point.getY() + '|' + point.getW() + ']';
    }

    static HomogeneousPoint2 ofWeighted(double k_x, double k_y, double w) {
        // Example: ofWeighted(2, 3, 4) gives (8,12|4), whose Cartesian point is again (2,3).
        return new Point3DWithW(w*k_x, w*k_y, w);
    }

    @Override
    default Object resolve() { return copy(); }

    /**
     * Subclasses only need the three getters. Equality is approximate by component, and the hash
     * comes from hashOf().
     */
    abstract class AbstractPoint2 implements HomogeneousPoint2, Serializable {

        @Override
        public boolean equals(Object o) {
            return equalsPoint(this, o);
        }

        @Override
        public int hashCode() {
            return HomogeneousPoint2.hashOf(this);
        }

        @Override
        public String toString() { return formatPoint(this); }
    }
}
