package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * A base interface for all segments
 */
public interface Segment extends Shape
{
    /**
     * Defines possible segment types
     */
    enum SegmentType implements BitFlag
    {
        /**
         * Each type has equal degree and control-point count. The delegate gets controlPoints - 1:
         * 0 for Linear, 1 for Quadratic, 2 for Cubic.
         */
        Linear(1, 1), Quadratic(2, 2), Cubic(3, 3);

        private final BitFlag delegate;
        public final int degree;
        public final int controlPoints;

        SegmentType(int degree, int controlPoints)
        {
            this.delegate = BitFlags.forBit(controlPoints - 1);
            this.degree = degree;
            this.controlPoints = controlPoints;
        }

        /**
         * This and the next two methods only forward to the delegate.
         */
        @Override
        public boolean isSetIn(BitMask flags)
        {
            return delegate.isSetIn(flags);
        }

        @Override
        public BitMask setIn(BitMask flags)
        {
            return delegate.setIn(flags);
        }

        @Override
        public BitMask clearIn(BitMask flags)
        {
            return delegate.clearIn(flags);
        }

        public static final Iterables<SegmentType> ALL_TYPES = Iterables.EMPTY.forType(SegmentType.class);
        public static final Iterables<SegmentType> linearSet = ALL_TYPES.with(SegmentType.Linear);
        public static final Iterables<SegmentType> higherOrderSet = ALL_TYPES.withAll(Iterables.of(SegmentType.Quadratic, SegmentType.Cubic));
        public static final Iterables<SegmentType> allSet = Iterables.of(SegmentType.values());
    }

    /**
     * Returns the segment type for this segment
     *
     * @return the segment type
     */
    SegmentType getSegmentType();

    /**
     * Accept a segment visitor for this segment
     *
     * @param visit the visitor
     */
    void accept(SegmentVisitor visit);

    /**
     * Returns the starting point of the segment
     *
     * @return the starting point of the segment
     */
    PlanePoint getStart();

    /**
     * Returns the end point of the segment
     *
     * @return the end point of the segment
     */
    PlanePoint getEnd();

    /**
     * Returns the point at parameter t
     * @param t the interpolation parameter
     * @return the interpolated point
     */
    PlanePoint pointAt(double t);

    /**
     * Gets the intersections parameters for the given segment
     * @param other the other segment
     * @return a collection of u,v value pairs, where the first number is the intersection parameter
     * for this segment, and the second number is the parameter for the other segment
     */
    Collection<Pair<Double>> intersectWith(Segment other);

    /**
     * Same as {@link #intersectWith(Segment)}, only for a line given by two points
     *
     * @param x1 first point x
     * @param y1 first point y
     * @param x2 second point x
     * @param y2 second point y
     * @return the intersection parameter
     */
    Collection<Pair<Double>> intersectLine(double x1, double y1, double x2, double y2);

    /**
     * Same as {@link #intersectWith(Segment)}, only for a line given by two points
     *
     * @param start the first point
     * @param end the second point
     * @return the intersection parameter
     */
    default Collection<Pair<Double>> intersectLine(PlanePoint start, PlanePoint end)
    {
        // Convenience form; only the x and y of each point are used.
        return intersectLine(start.getX(), start.getY(), end.getX(), end.getY());
    }

    /**
     * Gives a segment a chance to contribute points to the PathSink object.
     *
     * @param out the path data
     */
    void visitPoints(PathSink out);

    /**
     * Gets the bounds of the segment.
     *
     * @return a bounds interval.
     */
    BoundingBox getControlBox();

    /**
     * Calculates the bounds of the segment with the identity transformation.
     *
     * @return bounds of the segment.
     */
    default BoundingBox getExactBounds()
    {
        return Shapes.extentOf(Affine2D.IDENTITY, this);
    }

    /**
     * Renders the segment by feeding the points of the path into the sink.
     *
     * @param sink the sink
     */
    default void renderTo(PathSink sink)
    {
        Shapes.feedPoints(sink, Affine2D.IDENTITY, this);
    }

    /**
     * Gets the coords for the segment.
     *
     * @param coords an array large enough to hold the results
     * @return the number of slots actually used. Always even.
     */
    int getCoords(double[] coords);

    /**
     * Gets the coords for the segment - in float precision
     *
     * @param coords an array large enough to hold the results
     * @return the number of slots actually used. Always even.
     * @see #getCoords(double[])
     */
    default int getCoords(float[] coords)
    {
        // The buffer holds six values, so getCoords implementations must not write more. The array
        // passed in must hold at least count values.
        final double[] values = new double[6];
        final int count = getCoords(values);
        for (int i = count - 1; i >= 0; i--)
        {
            coords[i] = (float) values[i];
        }
        return count;
    }

    /**
     * Gets a PathIterator for the outline of the shape.
     *
     * @return a path iterator
     */
    PathIterator pathIterator();

    /**
     * Returns a transformed segment. If the matrix is the identity matrix, this segment is guaranteed to return itself.
     *
     * @param t the matrix as transformation
     * @return the transformed segment
     */
    Segment transform(Affine2D t);

    /**
     * Splits this segment at parameter t
     *
     * @param t the parameter.
     *          Must be between 0 and 1, exclusive
     * @return the two resulting segments
     */
    Pair<? extends Segment> split(double t);

    /**
     * Returns a segment that represents the same curve, but best reduced to
     * linear (order 1) or invisible (return null)
     *
     * @return best segment matching this curve.
     */
    Segment simplify();

    @Override
    default Rectangle getBounds()
    {
        // Integer bounds come from the control box, not from the exact outline.
        return getBounds2D().getBounds();
    }

    @Override
    default Rectangle2D getBounds2D()
    {
        return getControlBox().toRectangle();
    }

    @Override
    default boolean contains(final double x, final double y)
    {
        // Containment and intersection tests run on the raw outline from pathIterator, without any
        // transform.
        return Path2D.contains(pathIterator(), x, y);
    }

    @Override
    default boolean contains(final Point2D point)
    {
        return Path2D.contains(pathIterator(), point);
    }

    @Override
    default boolean intersects(final double x, final double y, final double w, final double h)
    {
        return Path2D.intersects(pathIterator(), x, y, w, h);
    }

    @Override
    default boolean intersects(final Rectangle2D r)
    {
        return Path2D.intersects(pathIterator(), r);
    }

    @Override
    default boolean contains(final double x, final double y, final double w, final double h)
    {
        return Path2D.contains(pathIterator(), x, y, w, h);
    }

    @Override
    default boolean contains(final Rectangle2D r)
    {
        return Path2D.contains(pathIterator(), r);
    }

    @Override
    default PathIterator getPathIterator(final AffineTransform at)
    {
        // A null transform gives the untransformed iterator, as the Shape contract allows.
        return at == null ? pathIterator() : new TransformedPathIterator(pathIterator(), at);
    }

    @Override
    default PathIterator getPathIterator(final AffineTransform at, final double flatness)
    {
        // Curves are flattened into line pieces that stay within flatness of the curve.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }
}
