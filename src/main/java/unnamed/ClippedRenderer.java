/*
 * Partial Renderer that implements drawGeometry by clipping each coloured shape of a geometry and
 * passing the result to drawShape, leaving drawShape and drawSegment to subclasses.
 */
package unnamed;

import de.torrino.ac.model.standard.spatial.ShapeGeometry;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Area;

/**
 * Renderer class that performs clipping of given clippingBounds prior to invoking
 * {@link #drawShape(Shape, Color, boolean)}
 */
public abstract class ClippedRenderer implements Renderer {

    @Override
    public void drawGeometry(ShapeGeometry geometry, Shape clippingBounds, Affine2D localToDeviceTransformation) {
        // The clip Area is built once and reused for every shape; null bounds skip clipping
        // entirely.
        final Area clipArea = (clippingBounds != null) ? new Area(clippingBounds) : null;
        for (OrderedPair<Color, Shape> pair : geometry.getColoredShapes()) {
            Shape shape = pair.second;
            if (clipArea != null) {
                final Area area = new Area(shape);
                area.intersect(clipArea);
                shape = area;
            }
            // The device transform is applied after clipping, so the clip bounds act in the same
            // space as the untransformed shapes; every shape is drawn filled.
            drawShape(Shapes.pathOf(shape, geometry.getDeviceTransform(localToDeviceTransformation)), pair.first, true);
        }
    }
}
