/*
 * Draws shapes, geometry and line segments onto a Java 2D graphics context. The constructor copies
 * the given context, sets quality hints on the original and captures them. The renderer then
 * switches its copy between two hint states through that capture, calling restore before fills and
 * apply before outlines and segments. A flag records the current state, so hints are only swapped
 * when the drawing mode changes.
 */
package unnamed;

import de.torrino.ac.model.standard.spatial.ShapeGeometry;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Renderer implementation for Java 2D output
 */
public class Graphics2DRenderer implements Renderer {

    /**
     * Quality levels are compared by identity, so only these three instances select behaviour;
     * STANDARD leaves the rendering and antialiasing hints as they were.
     */
    public static final RenderQuality FAST = new RenderQuality("RENDER_FAST");
    public static final RenderQuality STANDARD = new RenderQuality("RENDER_STANDARD");
    public static final RenderQuality NICE = new RenderQuality("RENDER_NICE");

    protected final Graphics2D g;
    private final Rectangle2D clipBounds;
    private final HintApplier hintApplier;
    /**
     * False at construction, so the first fill calls restore, while an outline or segment drawn
     * before any fill leaves the hints untouched.
     */
    private boolean active;
    private final boolean antialiased;

    /**
     * Create a renderer with default quality
     *
     * @param basicGraphics the Graphics context. Must not be null and have defined clipping bounds!
     */
    public Graphics2DRenderer(Graphics2D basicGraphics) {
        this(basicGraphics, STANDARD);
    }

    /**
     * Create a renderer with given settings
     *
     * @param basicGraphics the Graphics context. Must not be null and have defined clipping bounds!
     * @param quality       the rendering quality
     */
    public Graphics2DRenderer(Graphics2D basicGraphics, RenderQuality quality) {
        // Drawing happens on this copy; the hints below are set on basicGraphics after the copy
        // was made, so g only gets them through the captured applier.
        g = (Graphics2D) basicGraphics.create();
        final Shape clip = basicGraphics.getClip();
        if (clip == null)
            throw new IllegalArgumentException("Graphics2D parameter needs to have defined clipping!");
        // Fixed here and later used to cut segments; a later clip change on either context does
        // not update it.
        clipBounds = clip.getBounds2D();

        basicGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        basicGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

        if (quality == FAST) {
            basicGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            basicGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        } else if (quality == NICE) {
            basicGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            basicGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Captures the hints now set on basicGraphics, including the quality-specific ones above,
        // for later use on g.
        hintApplier = RenderHintSet.capture(basicGraphics);

        // Only NICE turns on antialiasing for drawGeometry; FAST and STANDARD pass false.
        antialiased = (quality == NICE);
    }

    protected void activate() {
        if (!active) {
            active = true;
            hintApplier.restore(g);
        }
    }

    protected void deactivate() {
        if (active) {
            active = false;
            hintApplier.apply(g);
        }
    }

    @Override
    public void drawShape(Shape shape, Color color, boolean fill) {
        g.setColor(color);
        if (fill) {
            activate();
            g.fill(shape);
        } else {
            deactivate();
            g.draw(shape);
        }
    }

    /**
     * Unlike ClippedRenderer, this lets the geometry paint itself on g, so the hint state is
     * whatever the last drawShape or drawSegment left.
     */
    @Override
    public void drawGeometry(ShapeGeometry geometry, Shape bounds, Affine2D localToDeviceTransformation) {
        // Falls back to the geometry's own shape when no clip bounds are given.
        geometry.paint(g, localToDeviceTransformation, bounds == null ? geometry.getShape() : bounds, antialiased);
    }

    @Override
    public void drawSegment(PlanePoint start, Vector2 direction, boolean endless, Color color) {
        // clipSegment cuts the possibly endless segment to the stored clip rectangle; null means
        // nothing is visible, and then neither hints nor colour change.
        final Line2D line = Shapes.clipSegment(start, direction, endless, clipBounds);
        if (line != null) {
            deactivate();
            g.setColor(color);
            g.draw(line);
        }
    }

    /**
     * Only a label is kept, for toString; no hint values are stored in this class.
     */
    public static class RenderQuality {
        private final String label;

        RenderQuality(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "RenderQuality: " + label;
        }
    }
}
