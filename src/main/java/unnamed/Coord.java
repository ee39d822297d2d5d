package unnamed;

/**
 * Anything with coordinates that can be read by axis: points, vectors and homogeneous points.
 */
public interface Coord {
    /** Returns the coordinate of the axis. */
    double get(Axis axis);
}
