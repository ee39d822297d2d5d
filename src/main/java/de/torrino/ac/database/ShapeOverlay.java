package de.torrino.ac.database;

import java.awt.Shape;

/**
 * Shapes drawn behind an entity, such as the background mask of a multi-line text.
 */
public final class ShapeOverlay {

    /**
     * Only holds Item and is never instantiated.
     */
    private ShapeOverlay() {
    }

    /**
     * One shape filled with a colour, with or without a frame around it.
     */
    public static final class Item {
        private final Shape shape;
        private final AciColor fill;
        private final boolean withoutFrame;

        /**
         * Creates an item.
         * @param shape the area to fill
         * @param fill the fill colour
         * @param withoutFrame whether only the fill is drawn, without a frame around it
         */
        public Item(Shape shape, AciColor fill, boolean withoutFrame) {
            // Arguments are stored as given with no null checks, and the item cannot be changed
            // afterwards.
            this.shape = shape;
            this.fill = fill;
            this.withoutFrame = withoutFrame;
        }

        /** Returns the area to fill. */
        public Shape getShape() {
            return shape;
        }

        /** Returns the fill colour. */
        public AciColor getFill() {
            return fill;
        }

        /** Tells whether only the fill is drawn, without a frame. */
        public boolean isWithoutFrame() {
            return withoutFrame;
        }
    }
}
