package unnamed;

/** A grid of non-rational 3D control points for a NURBS surface. */
public class Vec3Grid extends ControlPointGrid<Point3, Point3D, Vector3D> {
    /**
     * Creates a grid of countu by countv zero points.
     *
     * @param countu count in u direction
     * @param countv count in v direction
     */
    public Vec3Grid(int countu, int countv) {
        // The basis is always the non-rational 3D one.
        super(BasisFactory.NONRATIONAL_3D, countu, countv);
    }

    /** Sets the point at the grid position. */
    public void setAt(int u, int v, Point3 point) {
        set(u, v, point);
    }
}
