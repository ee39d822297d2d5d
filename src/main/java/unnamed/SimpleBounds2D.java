/*
 * Immutable axis-aligned box that normalizes its corners so that min is never greater than max on
 * either axis. Center, radius and size are computed once in the constructor and returned as they
 * are.
 */
package unnamed;

public final class SimpleBounds2D implements BoundingBox {
    private final PlanePoint min;
    private final PlanePoint max;
    private final PlanePoint center;
    private final double  radius;
    private final Vector2 size;


    public SimpleBounds2D(PlanePoint min, PlanePoint max) {
        this(min.getX(), min.getY(), max.getX(), max.getY());
    }

    public SimpleBounds2D(double left, double bottom, double right, double top) {
        // Corners may come in any order: left 5 and right 1 give min x 1 and max x 5.
        this.min = new PlanePointImpl(Math.min(left, right), Math.min(bottom, top));
        this.max = new PlanePointImpl(Math.max(left, right), Math.max(bottom, top));
        this.center = Shapes.midpoint(min, max);
        // Radius is half the diagonal: min (0,0) and max (6,8) give a diagonal of 10 and a radius
        // of 5.
        this.radius = .5 * max.vectorFrom(min).length();
        this.size = max.vectorFrom(min);
    }

    public SimpleBounds2D(BoundingBox bounds3D) {
        this(bounds3D.getMin(), bounds3D.getMax());
    }

    @Override
    public PlanePoint getMin() {
        return min;
    }

    @Override
    public PlanePoint getMax() {
        return max;
    }

    @Override
    public PlanePoint getCenter() {
        return center;
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public Vector2 getSize() {
        return size;
    }

    @Override
    public boolean isBounded() {
        return true;
    }

    @Override
    public BoundingBox asBounds() {
        return this;
    }

    @Override
    public String toString() {
        return "{SimpleBounds3D: min=" + min + " max=" + max + "}";
    }
}
