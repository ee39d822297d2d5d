package unnamed;

/**
 * Takes the points that drawing code produces, one at a time, and tells the box around them.
 */
public interface Sink3D extends Bounds3D {
    /** Takes one point. */
    void add(Point3 point);

    /** Takes one point. */
    default void addPoint(Point3 point) {
        // Every single-point form forwards to add(Point3), so an implementation only needs to
        // override that one.
        add(point);
    }

    /** Takes one point. */
    default void accept(Point3 point) {
        add(point);
    }

    /** Takes one point. */
    default void draw(Point3 point) {
        add(point);
    }

    /** Takes one point. */
    default void drawPoint(Point3 point) {
        add(point);
    }

    /** Takes one point. */
    default void emit(Point3 point) {
        add(point);
    }

    /** Takes the tip of the vector as a point. */
    default void draw(Vector3D vector) {
        // Only the vector's components are used, as the coordinates of a new point.
        add(new Point3Impl(vector));
    }

    /** Takes the points in order. */
    default void addPoints(Iterable<? extends Point3> points) {
        for (Point3 p : points)
            add(p);
    }

    /** Takes the points in order. */
    default void write(Iterable<? extends Point3> points) {
        addPoints(points);
    }

    /** Takes the vertices of the path in order. */
    default void visit(PolylineCurve<?> path) {
        addPoints(path);
    }

    /** Takes the corners of the box, if it is valid. */
    default void add(Bounds3D box) {
        accept(box);
    }
    /** Takes the corners of the box, if it is valid. */
    default void accept(Bounds3D box) {
        // An invalid box adds nothing; a valid one adds just its min and max corners, which span
        // the same box.
        if (box.isValid()) {
            add(box.getMin());
            add(box.getMax());
        }
    }
}
