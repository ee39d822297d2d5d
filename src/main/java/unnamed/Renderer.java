package unnamed;

import de.torrino.ac.model.standard.spatial.ShapeGeometry;
import java.awt.Color;
import java.awt.Shape;

public interface Renderer {
    /**
     * @param fill  if <code>false</code>, only the outline of the given shape shall be drawn.
     *              if <code>true</code>, the content shall be filled.
     */
    void drawShape(Shape shape, Color color, boolean fill);

    /**
     * A null clippingBounds means no clipping.
     */
    void drawGeometry(ShapeGeometry geometry, Shape clippingBounds, Affine2D localToDeviceTransformation);

    /**
     * When endless is true, the segment runs without end along dir, as with rays and construction
     * lines.
     */
    void drawSegment(PlanePoint start, Vector2 dir, boolean endless, Color color);
}
