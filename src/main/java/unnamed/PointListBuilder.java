package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects points in order, keeping them and the box around them.
 */
public class PointListBuilder extends Bounds3DBuilder {
    private final List<Point3> points;

    /** Creates an empty collector. */
    public PointListBuilder() {
        points = new ArrayList<>();
    }

    /** Creates a collector holding the points of the other one. */
    public PointListBuilder(PointListBuilder other) {
        points = new ArrayList<>(other.points.size());
        // Each point goes through add, so the box of this collector is built up from the other
        // one's points.
        other.points.forEach(this::add);
    }

    @Override
    public void add(Point3 p) {
        super.add(p);
        // Stores the result of copy(), not the argument itself.
        points.add(p.copy());
    }

    /** Returns the points taken, in order. */
    public ListLike<Point3> toPointList() {
        return ListLike.copyOf(points);
    }

    /** Returns the box around the points taken so far, which does not change later. */
    public Bounds3D build() {
        return copy();
    }
}
