package unnamed;

import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * A point whose coordinates can be changed one axis at a time; the static methods compute a
 * destination point coordinate by coordinate from source points, over the given axes.
 */
public interface HomogeneousPoint extends Coord {
    /** Sets the coordinate of the axis. */
    void setCoord(Axis axis, double value);

    /** Takes the coordinates of the point. */
    void set(Coord point);

    /** Takes the coordinates of the point. */
    default void setPoint(Coord point) {
        set(point);
    }

    /** Takes the coordinates of the other point. */
    default void copyFrom(HomogeneousPoint other) {
        set(other);
    }

    /** Gives access to the same coordinate of several source points. */
    @FunctionalInterface
    interface Coordinates {
        /** Returns the coordinate of the source point at the index. */
        double extract(int index);
    }

    /** Computes one coordinate from the same coordinate of several source points. */
    @FunctionalInterface
    interface Combiner {
        /** Returns the result for the coordinates. */
        double combine(Coordinates w);
    }

    /** Sets {@code dest = op(a)} on each axis. */
    static void apply(DoubleUnaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a) {
        for (Object key : axes) {
            // Every key must be an Axis, or the cast throws. Axes not listed keep their
            // coordinates.
            final Axis axis = (Axis) key;
            // Each axis reads its source coordinates just before writing dest. So dest may also be
            // the source, as long as setting one axis leaves the others alone.
            dest.setCoord(axis, op.applyAsDouble(a.get(axis)));
        }
    }

    /** Sets {@code dest = op(a, b)} on each axis. */
    static void apply(DoubleBinaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a, Coord b) {
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            dest.setCoord(axis, op.applyAsDouble(a.get(axis), b.get(axis)));
        }
    }

    /** Sets {@code dest = op(a, b, c)} on each axis. */
    static void apply(DoubleTernaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a, Coord b, Coord c) {
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            dest.setCoord(axis, op.applyAsDouble(a.get(axis), b.get(axis), c.get(axis)));
        }
    }

    /** Sets {@code dest = f(the sources' coordinates)} on each axis. */
    static void apply(VectorFunction f, Iterable<?> axes, HomogeneousPoint dest, Coord... sources) {
        // One buffer, refilled for every axis.
        final double[] values = new double[sources.length];
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            for (int i = 0; i < sources.length; i++)
                values[i] = sources[i].get(axis);
            dest.setCoord(axis, f.apply(DoubleIndexed.of(values)));
        }
    }

    /** Sets {@code dest = op(a)} on each axis. */
    static void combine(DoubleUnaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a) {
        apply(op, axes, dest, a);
    }

    /** Sets {@code dest = op(a, b)} on each axis. */
    static void combine(DoubleBinaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a, Coord b) {
        apply(op, axes, dest, a, b);
    }

    /** Sets {@code dest = op(a, b, c)} on each axis. */
    static void combine(DoubleTernaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a, Coord b, Coord c) {
        apply(op, axes, dest, a, b, c);
    }

    /** Sets {@code dest = f(the sources' coordinates)} on each axis. */
    static void combine(Combiner f, Iterable<?> axes, HomogeneousPoint dest, Coord... sources) {
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            // The combiner picks sources by index. An index outside the sources throws
            // ArrayIndexOutOfBoundsException.
            dest.setCoord(axis, f.combine(i -> sources[i].get(axis)));
        }
    }

    /** Sets {@code dest = op(a, b)} on each axis. */
    static void blend(DoubleBinaryOperator op, Iterable<?> axes, HomogeneousPoint dest, Coord a, Coord b) {
        apply(op, axes, dest, a, b);
    }

    /** Adds {@code factor * source} to {@code dest} on each axis. */
    static void accumulate(Iterable<?> axes, HomogeneousPoint dest, double factor, Coord source) {
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            // For example, dest 1, factor 2 and source 3 give 7.
            dest.setCoord(axis, dest.get(axis) + factor * source.get(axis));
        }
    }

    /** Adds {@code factor * source} to {@code dest} on each axis. */
    static void addScaled(Iterable<?> axes, HomogeneousPoint dest, double factor, Coord source) {
        accumulate(axes, dest, factor, source);
    }

    /** Sets {@code dest = (1 - alpha) * a + alpha * b} on each axis. */
    static void interpolate(Iterable<?> axes, HomogeneousPoint dest, double alpha, Coord a, Coord b) {
        for (Object key : axes) {
            final Axis axis = (Axis) key;
            final double va = a.get(axis);
            // alpha 0 gives exactly a, and alpha 1 gives b up to rounding. For example, a 2, b 6
            // and alpha 0.25 give 3.
            dest.setCoord(axis, va + alpha * (b.get(axis) - va));
        }
    }
}
