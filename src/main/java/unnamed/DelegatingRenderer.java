/*
 * Renderer that inherits the clipped drawGeometry of ClippedRenderer and forwards the resulting
 * drawShape calls, plus drawSegment, unchanged to another renderer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Shape;

/**
 * Renderer subclass passing operations to a delegate object
 */
public class DelegatingRenderer extends ClippedRenderer {
    /**
     * The delegate's own drawGeometry is never called from here; geometry reaches it only as
     * already clipped, filled shapes.
     */
    private final Renderer delegate;

    public DelegatingRenderer(Renderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void drawShape(Shape shape, Color color, boolean fill) {
        delegate.drawShape(shape, color, fill);
    }

    @Override
    public void drawSegment(PlanePoint start, Vector2 dir, boolean endless, Color color) {
        delegate.drawSegment(start, dir, endless, color);
    }
}
