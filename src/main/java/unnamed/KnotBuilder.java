package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects points in order, keeping them and the box around them.
 */
public class KnotBuilder extends Attributes {
    private final List<Point3> points;

    /** Creates an empty collector. */
    public KnotBuilder() {
        points = new ArrayList<>();
    }

    /** Creates a collector holding the points of the other one. */
    public KnotBuilder(KnotBuilder other) {
        points = new ArrayList<>(other.points.size());
        other.points.forEach(this::add);
    }

    @Override
    public void add(Point3 p) {
        super.add(p);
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
