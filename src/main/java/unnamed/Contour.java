package unnamed;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A polyline or polygon in the plane whose vertices are added one after the other.
 */
public interface Contour extends Shape, Iterable<Point2D> {
    /** Returns the vertices. */
    Point2D[] getPoints();

    /** Tells whether there are no vertices. */
    boolean isEmpty();

    /** Frees the room kept for more vertices. */
    void trimToSize();

    /** Returns the number of vertices. */
    int pointCount();

    /** Appends a vertex. */
    void addPoint(double x, double y);

    /** Appends a vertex. */
    void addPoint(Point2D p);

    /** Appends a vertex. */
    void addPoint(PlanePoint p);

    /** Appends the x and y of the point as a vertex. */
    void addPoint(Point3 p);

    /** Returns the signed area; positive when the vertices run counterclockwise. */
    double signedArea();

    /** Returns the point at the parameter along the outline. */
    Point2D pointAt(double placeOnShape);

    /** Returns the vertex at the index. */
    Point2D getPoint(int i);

    /** Returns the first vertex. */
    Point2D firstPoint();

    /** Returns the last vertex. */
    Point2D lastPoint();

    /** Reverses the order of the vertices. */
    void reverse();

    /** Tells whether an edge crosses the border of the rectangle. */
    boolean crossesRectangle(Rectangle2D rect);

    /** Returns the order of the segments, 1 for straight lines. */
    int getOrder();

    /** Returns the vertices as points. */
    ListLike<PlanePoint> getVertices(SampleSettings settings);

    /** Tells whether the last vertex connects back to the first. */
    boolean isClosed();

    /** Tells whether all vertices are the same point. */
    boolean isSinglePoint();

    /** Returns the rectangle around the vertices. */
    BoundingBox getRegion();

    /** Removes each vertex for which the test of it and its neighbours holds; tells whether any was removed. */
    boolean removeMatching(TriPredicate<Point2D, Point2D, Point2D> test);

    /** Maps the vertices in place. */
    void transform(AffineTransform transformation);

    /** Writes the vertices as XML. */
    void storeXml(XmlWriter xml);

    /** Returns the tag of the XML element. */
    String getXmlTag();

    /** Returns the outline as a path of curves. */
    CurvePath toGeometry(Tolerance epsilon);

    /** Returns the outline as a shape. */
    Shape asShape(Tolerance tolerance);

    /** Returns an independent copy. */
    Object resolve();

    /** Appends a vertex. */
    default void addVertex(double x, double y) {
        // The default methods are aliases over the abstract ones. Implementations need only the
        // abstract methods.
        addPoint(x, y);
    }

    /** Returns the number of vertices. */
    default int vertexCount() {
        return pointCount();
    }

    /** Returns the number of vertices. */
    default int getVertexCount() {
        return pointCount();
    }

    /** Returns the last vertex. */
    default Point2D lastVertex() {
        return lastPoint();
    }

    /** Returns the rectangle around the vertices. */
    default BoundingBox bounds() {
        return getRegion();
    }

    /** Returns the number of vertices. */
    default int size() {
        // size counts vertices, the same as pointCount.
        return pointCount();
    }

    /** Returns the vertex at the index. */
    default PlanePoint vertexAt(int i) {
        // The Point2D is converted to a PlanePoint on every call.
        return PlanePoint.fromPoint2D(getPoint(i));
    }

    /** Returns the first vertex. */
    default PlanePoint getFirstPlanePoint() {
        return PlanePoint.fromPoint2D(firstPoint());
    }

    /** Returns the last vertex. */
    default PlanePoint getLastPlanePoint() {
        return PlanePoint.fromPoint2D(lastPoint());
    }

    /** Returns the first vertex. */
    default PlanePoint first() {
        // first and last return PlanePoint, unlike firstPoint and lastPoint.
        return getFirstPlanePoint();
    }

    /** Returns the last vertex. */
    default PlanePoint last() {
        return getLastPlanePoint();
    }

    /**
     * Returns the parameters along the outline: vertex i sits at parameter i, and a closed outline
     * reaches its first vertex again at parameter {@link #pointCount()}.
     */
    default RealInterval parameterRange() {
        // Four vertices give 0..4 when closed and 0..3 when open. With no vertices an open contour
        // passes 0 and -1.
        return RealInterval.of(0, isClosed() ? pointCount() : pointCount() - 1);
    }

    /** Returns the point at the parameter, as {@link #pointAt(double)}. */
    default PlanePoint pointAtParameter(double t) {
        // The parameters are the same as in parameterRange.
        return PlanePoint.fromPoint2D(pointAt(t));
    }
}
