package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base of the path builders: the segments are kept in a {@link Path2D.Double}.
 */
abstract class AbstractPathBase implements PathBuilder {
    /**
     * Every building call and every geometric query goes to this path.
     */
    private final Path2D.Double path;

    /** Creates an empty path with the non-zero winding rule. */
    protected AbstractPathBase() {
        this(WindingRule.NonZero);
    }

    /** Creates an empty path with the winding rule. */
    protected AbstractPathBase(WindingRule windingRule) {
        path = new Path2D.Double(windingRule.getValue());
    }

    /** Creates an empty path with the winding rule and room for the given number of segments. */
    protected AbstractPathBase(WindingRule windingRule, int initialCapacity) {
        path = new Path2D.Double(windingRule.getValue(), initialCapacity);
    }

    /** Creates a path of the segments and winding rule of the shape. */
    protected AbstractPathBase(Shape shape) {
        path = new Path2D.Double(shape);
    }

    /** Creates a copy of the other path. */
    protected AbstractPathBase(AbstractPathBase other) {
        // A deep copy: a change to one path does not reach the other.
        path = new Path2D.Double(other.path);
    }

    @Override
    public WindingRule getWindingRule() {
        return WindingRule.fromInt(path.getWindingRule());
    }

    @Override
    public void setWindingRule(WindingRule rule) {
        path.setWindingRule(rule.getValue());
    }

    @Override
    public void moveTo(double x, double y) {
        path.moveTo(x, y);
    }

    @Override
    public void lineTo(double x, double y) {
        path.lineTo(x, y);
    }

    @Override
    public void quadTo(double ctrlX, double ctrlY, double endX, double endY) {
        path.quadTo(ctrlX, ctrlY, endX, endY);
    }

    @Override
    public void curveTo(double control1X, double control1Y, double control2X, double control2Y, double endX, double endY) {
        path.curveTo(control1X, control1Y, control2X, control2Y, endX, endY);
    }

    @Override
    public void closePath() {
        path.closePath();
    }

    @Override
    public void append(Shape s, boolean connect) {
        path.append(s, connect);
    }

    @Override
    public void append(PathIterator it, boolean connect) {
        path.append(it, connect);
    }

    /** Returns the end point of the last segment, or null if the path is empty. */
    @Override
    public Point2D getLastPoint2D() {
        return path.getCurrentPoint();
    }

    @Override
    public Point2D getCurrentPoint2D() {
        return path.getCurrentPoint();
    }

    @Override
    public void reset() {
        // Drops all segments and keeps the winding rule.
        path.reset();
    }

    /** Ends the building of the path: spare room is given back. */
    @Override
    public void endPath() {
        trimToSize();
    }

    @Override
    public void transform(AffineTransform tx) {
        // Changes the stored coordinates in place. The transform is not kept, so segments added
        // later are not transformed.
        path.transform(tx);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no moveTo yet; a path that holds only a moveTo is not empty.
        return path.getCurrentPoint() == null;
    }

    /** Returns the number of segments, move-tos and closes included. */
    public int countSegments() {
        int count = 0;
        // Walks the whole path, so the cost grows with the number of segments. A null transform
        // leaves the coordinates as they are.
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            count++;
        }
        return count;
    }

    @Override
    public int getSegmentCount() {
        // Counted anew on each call; nothing is cached.
        return countSegments();
    }

    /** Ends the writing so the path is read again from its start; unlike {@link #reset()} the segments stay. */
    @Override
    public void rewind() {
        trimToSize();
    }

    @Override
    public void trimToSize() {
        // Only frees spare array room; the segments stay.
        path.trimToSize();
    }

    @Override
    public Rectangle getBounds() {
        return path.getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return path.getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return path.contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        // Goes through the coordinate form, so an override of that form covers this one too.
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return path.intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        // Goes through the coordinate form, so an override of that form covers this one too.
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return path.contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        // Goes through the coordinate form, so an override of that form covers this one too.
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return path.getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return path.getPathIterator(at, flatness);
    }
}
