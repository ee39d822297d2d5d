package unnamed;

/**
 * The size of a view window and the direction it looks from.
 */
public class ViewParameters {

    /**
     * The standard directions a view looks from.
     */
    public enum Direction {
        /** Looking down from +z, the plan view. */
        Top(0, 0, 1);

        private final double x;
        private final double y;
        private final double z;

        Direction(final double x, final double y, final double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Returns the unit vector from the target towards the viewer for a direction.
         *
         * @param direction the direction
         * @return the view direction vector
         */
        public static Vector3D toVector(final Direction direction) {
            // A new vector on each call; Top gives (0, 0, 1), pointing from the target up to a
            // viewer above. A null direction throws NullPointerException.
            return new Vector3(direction.x, direction.y, direction.z);
        }
    }

    private final double width;
    private final double height;
    private final Direction direction;

    /**
     * Creates the parameters of a view window.
     *
     * @param width     the window width
     * @param height    the window height
     * @param direction the direction the view looks from
     */
    public ViewParameters(final double width, final double height, final Direction direction) {
        // Nothing is checked: zero or negative sizes and a null direction are kept as given.
        this.width = width;
        this.height = height;
        this.direction = direction;
    }

    /** Returns the window width. */
    public double getWidth() {
        return width;
    }

    /** Returns the window height. */
    public double getHeight() {
        return height;
    }

    /** Returns the direction the view looks from. */
    public Direction getDirection() {
        return direction;
    }
}
