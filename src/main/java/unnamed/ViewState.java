package unnamed;

/**
 * The plan view that shows the whole of some geometry: its window fits the geometry's bounds and
 * is centred on them. The view is active only when there is geometry to show.
 */
public class ViewState {

    /**
     * Where a view is placed: the centre of its window and the point it looks at.
     */
    public static class Placement {
        private final PlanePoint center;
        private final Point3 target;

        Placement(final PlanePoint center, final Point3 target) {
            this.center = center;
            this.target = target;
        }

        /** Returns the centre of the view window in view coordinates. */
        public PlanePoint getCenter() {
            return center;
        }

        /** Returns the point the view looks at. */
        public Point3 getTarget() {
            return target;
        }
    }

    /**
     * Kept by reference and read at every call, so the view follows later changes to these bounds.
     */
    private final Bounds3DBuilder bounds;

    /**
     * Creates the view of the given bounds.
     *
     * @param bounds the bounds of the geometry to show
     */
    public ViewState(final Bounds3DBuilder bounds) {
        this.bounds = bounds;
    }

    /** Tells whether there is geometry to show. */
    public boolean isActive() {
        return bounds.isValid();
    }

    /** Returns the size of the window around the bounds, looking from the top. */
    public ViewParameters getParameters() {
        final Vector3D size = bounds.getSize();
        // Looking from the top, the window takes the x and y extent and drops z; a size of (4, 2,
        // 5) gives a 4 by 2 window.
        return new ViewParameters(size.getX(), size.getY(), ViewParameters.Direction.Top);
    }

    /**
     * Returns the placement of the view: it looks at the origin, so in the plan view the window
     * centre is the centre of the bounds in x and y.
     */
    public Placement getTransform() {
        final Point3 center = bounds.getCenter();
        // Only x and y of the bounds centre are kept; z plays no part in the plan view.
        return new Placement(new MutablePoint(center.getX(), center.getY()), new Point3D());
    }
}
