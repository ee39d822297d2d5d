package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * A homogeneous three-dimensional point.
 */
public interface HomogeneousPoint3 extends Coord4D, Resolvable {
    /**
     * The origin of the coordinate system; having 1 as homogeneous component and 0 elsewhere.
     */
    HomogeneousPoint3 ORIGIN = new AbstractPoint3() {
        // The hash is computed once, since the coordinates of this constant never change.
        final int hash = Objects.hash(0D, 0D, 0D, 1D);

        @Override public double getX() { return 0; }
        @Override public double getY() { return 0; }
        @Override public double getZ() { return 0; }
        @Override public double getW() { return 1; }
        @Override public boolean isAtInfinity() { return false; }
        // The coordinates are constant, so the instance itself serves as its copy.
        @Override public HomogeneousPoint3 copy() { return this; }
        @Override public int hashCode() { return hash; }

        @Override public Object resolve() { return copy(); }
    };

    HomogeneousPoint3 INFINITY = new AbstractPoint3() {
        // Computed once; all four components are zero, so this point has no direction.
        final int hash = Objects.hash(0D, 0D, 0D, 0D);

        @Override public double getX() { return 0; }
        @Override public double getY() { return 0; }
        @Override public double getZ() { return 0; }
        @Override public double getW() { return 0; }
        @Override public boolean isAtInfinity() { return true; }
        // The coordinates are constant, so the instance itself serves as its copy.
        @Override public HomogeneousPoint3 copy() { return this; }
        @Override public int hashCode() { return hash; }

        @Override public Object resolve() { return copy(); }
    };

    /**
     * Approximate equality of coordinates, used for the Cartesian points and the directions.
     */
    IdentityEquivalence<Coord3D> EQUIVALENCE = (c1, c2) -> DoubleUtil.approxEquals(c1.getX(), c2.getX())
            && DoubleUtil.approxEquals(c1.getY(), c2.getY())
            && DoubleUtil.approxEquals(c1.getZ(), c2.getZ());

    /**
     * An equivalence relation to test two {@link HomogeneousPoint3}s for approximate equality.
     */
    IdentityEquivalence<HomogeneousPoint3> APPROX_EQUALS = (v1, v2) -> {
        // Two nulls are equal, and null never equals a non-null point. Points at infinity are
        // compared by direction. Finite points are compared by their Cartesian form, so (1,1,1|1)
        // equals (2,2,2|2) here, unlike in equalsVector(). A finite point and a point at infinity
        // are never equal.
        if (v1 == null)
            return v2 == null;
        else if (v2 == null)
            return false;
        else if (v1.isAtInfinity())
            if (v2.isAtInfinity())
                return EQUIVALENCE.areEqual(v1.toPoint(), v2.toPoint());
            else
                return false;
        else if (v2.isAtInfinity())
            return false;
        else
            return EQUIVALENCE.areEqual(v1.toCartesian(), v2.toCartesian());
    };

    /**
     * Local method to add two vectors.
     *
     * @param other the second summand.
     * @return the sum of the two vectors.
     */
    default HomogeneousPoint3 add(HomogeneousPoint3 other) {
        // Weights are added too. Example: (1,0,0|1) + (1,0,0|1) = (2,0,0|2), which is Cartesian
        // (1,0,0).
        return new HomogeneousPoint3DImpl(getX() + other.getX(), getY() + other.getY(), getZ() + other.getZ(), getW() + other.getW());
    }

    /**
     * Get the scalar product of this vector.
     *
     * @param k the scalar to multiply this vector with.
     * @return the scaled vector.
     */
    default HomogeneousPoint3 scale(double k) {
        // Scaling by any k other than 0 keeps the Cartesian point: scale(2) of (1,2,3|1) gives
        // (2,4,6|2), still (1,2,3). A k of 0 gives (0,0,0|0), which counts as a point at infinity.
        return k == 1D ? copy() : new HomogeneousPoint3DImpl(k*getX(), k*getY(), k*getZ(), k*getW());
    }

    default HomogeneousPoint3 copy() {
        return new HomogeneousPoint3DImpl(this);
    }

    default boolean isAtInfinity() {
        // This is an exact test, so a weight of 1e-300 still counts as finite and toCartesian()
        // divides by it.
        return getW() == 0;
    }

    default Point3 toCartesian() {
        double w = getW();
        // An exact zero weight has no Cartesian form, so UNDEFINED is returned instead of dividing
        // by zero.
        if (w == 0D)
            return Point3.UNDEFINED;
        // Example: (2,4,6|2) gives wInv = 0.5 and the Cartesian point (1,2,3).
        final double wInv = 1D/w;
        return new Point3Impl(wInv*getX(), wInv*getY(), wInv*getZ());
    }

    /**
     * Get the direction vector of this point if it is at infinity.
     *
     * @return the direction vector; or the zero vector if this point is not at infinity.
     */
    default Vector3D toPoint() {
        // Finite points yield Vector3D.ZERO. Callers must check isAtInfinity() to tell that apart
        // from a real zero direction.
        return isAtInfinity() ? new Vector3(getX(), getY(), getZ()) : Vector3D.ZERO;
    }

    /** Returns the Cartesian point of a finite point. */
    default Point3 origin() {
        return toCartesian();
    }

    /** Returns the direction of a point at infinity. */
    default Vector3D direction() {
        return toPoint();
    }

    /** Returns a read-only view that follows the coordinates of this point. */
    default HomogeneousPoint3 asView() {
        // The view reads the coordinates of this point on every call instead of keeping copies of
        // them.
        final HomogeneousPoint3 source = this;
        // This anonymous class does not extend AbstractPoint3, so equals, hashCode and toString
        // are Object's identity versions.
        return new HomogeneousPoint3() {
            @Override public double getX() { return source.getX(); }
            @Override public double getY() { return source.getY(); }
            @Override public double getZ() { return source.getZ(); }
            @Override public double getW() { return source.getW(); }
        };
    }

    default Point3 toVector2() {
        // This is a live view of the raw X, Y, Z values. W is dropped, with no division by it.
        return new Point3.AbstractPoint3() {
            @Override public double getZ() { return HomogeneousPoint3.this.getZ(); }
            @Override public double getX() { return HomogeneousPoint3.this.getX(); }
            @Override public double getY() { return HomogeneousPoint3.this.getY(); }
        };
    }

    default HomogeneousPoint2 toPoint2() {
        // This is a live view that drops Z and keeps X, Y and W unchanged.
        return new HomogeneousPoint2.AbstractPoint2() {
            @Override public double getX() { return HomogeneousPoint3.this.getX(); }
            @Override public double getY() { return HomogeneousPoint3.this.getY(); }
            @Override public double getW() { return HomogeneousPoint3.this.getW(); }
        };
    }

    /**
     * Create a {@link HomogeneousPoint3} from a {@link Coord}.
     *
     * @param point the {@link Coord}.
     * @return a homogeneous vector having the same {@link #getX() X}, {@link #getY() Y}, {@link #getZ() Z}
     *   and {@link #getW() W} coordinates as {@code point}.
     */
    static HomogeneousPoint3 from(final Coord point) {
        // A HomogeneousPoint3 is returned as it is. Any other Coord is wrapped in a view that reads all four
        // axes from the source on each call.
        if (point instanceof HomogeneousPoint3)
            return (HomogeneousPoint3)point;
        else {
            final Coord source = point;
            // This anonymous class does not extend AbstractPoint3, so equals, hashCode and
            // toString are Object's identity versions.
            return new HomogeneousPoint3() {
                @Override public double getX() { return source.get(Axis.X); }
                @Override public double getY() { return source.get(Axis.Y); }
                @Override public double getZ() { return source.get(Axis.Z); }
                @Override public double getW() { return source.get(Axis.W); }
            };
        }
    }

    static boolean equalsVector(HomogeneousPoint3 vector, Object o) {
        // Same reference is equal at once. A null o fails the instanceof test below and gives
        // false.
        if (vector == o)
            return true;
        else if (!(o instanceof HomogeneousPoint3))
            return false;
        else {
            HomogeneousPoint3 homCoord = (HomogeneousPoint3)o;
            // Components are compared raw, so scaled versions of the same point are not equal
            // here.
            return DoubleUtil.approxEquals(vector.getX(), homCoord.getX())
                    && DoubleUtil.approxEquals(vector.getY(), homCoord.getY())
                    && DoubleUtil.approxEquals(vector.getZ(), homCoord.getZ())
                    && DoubleUtil.approxEquals(vector.getW(), homCoord.getW())
                    ;
        }
    }

    static String formatVector(HomogeneousPoint3 vector) {
        // Example: (1,2,3|1) is formatted as "[1.0,2.0,3.0|1.0]", because the doubles are
        // concatenated with their default string form.
        return "[" + vector.getX() + ',' + vector.getY() + ',' + vector.getZ() + '|' + vector.getW() + ']';
    }

    static HomogeneousPoint3 ofWeighted(double x, double y, double z, double w) {
        // Example: ofWeighted(1, 2, 3, 2) gives (2,4,6|2), whose Cartesian point is (1,2,3).
        return new HomogeneousPoint3DImpl(w*x, w*y, w*z, w);
    }

    static HomogeneousPoint3 ofPoint(Coord3D coord, double w) {
        // Example: coord (1,2,3) with w 2 gives (2,4,6|2). A w of 0 gives (0,0,0|0) whatever the
        // coord is.
        return ofWeighted(coord.getX(), coord.getY(), coord.getZ(), w);
    }

    @Override
    default Object resolve() { return copy(); }

    /**
     * Equality compares all four raw components approximately, so (1,1,1|1) and (2,2,2|2) are
     * different here.
     */
    abstract class AbstractPoint3 implements HomogeneousPoint3, Serializable {

        @Override
        public boolean equals(Object o) {
            return equalsVector(this, o);
        }

        @Override
        public int hashCode() {
            return Coord4D.hash(this);
        }

        @Override
        public String toString() { return formatVector(this); }
    }
}
