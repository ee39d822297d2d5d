/*
 * Holds an image as shapes in its own natural units and paints them scaled into any target
 * rectangle. Elements are drawn in list order, so later shapes cover earlier ones. Recoloring
 * builds a new image and leaves this one unchanged.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An image made of filled and stroked shapes, which can be painted at any size.
 */
public class VectorImage implements IconPainter {
    /**
     * One shape of the image.
     */
    static final class Element {
        final Shape shape;
        final Color color;
        /** Line width, or a negative value for a filled shape. */
        final float lineWidth;

        Element(Shape shape, Color color, float lineWidth) {
            this.shape = shape;
            this.color = color;
            this.lineWidth = lineWidth;
        }
    }

    private final Dimension2D size;
    private final List<Element> elements;

    VectorImage(Dimension2D size, List<Element> elements) {
        this.size = size;
        this.elements = elements;
    }

    @Override
    public void paint(Graphics2D g, int x, int y, int width, int height) {
        // Works on a copy of the graphics so the antialiasing hint, transform, color and stroke
        // set here never reach the caller's graphics; the finally block disposes of the copy.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            // Maps natural units onto the target box: with natural size 16×16, width 32 and height
            // 16, the point (4, 4) lands at (x + 8, y + 4). Stroke widths are scaled in the same
            // way.
            g2.scale(width / size.getWidth(), height / size.getHeight());
            for (Element element : elements) {
                g2.setColor(element.color);
                if (element.lineWidth < 0) {
                    g2.fill(element.shape);
                } else {
                    g2.setStroke(new BasicStroke(element.lineWidth));
                    g2.draw(element.shape);
                }
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public Dimension2D getSize() {
        return size;
    }

    @Override
    public VectorImage recolor(ComposableFunction<Color, Color> colorReplacement) {
        final List<Element> recolored = new ArrayList<>(elements.size());
        for (Element element : elements) {
            // Shapes and line widths are shared with this image; only the colors pass through the
            // function.
            recolored.add(new Element(element.shape, colorReplacement.apply(element.color), element.lineWidth));
        }
        return new VectorImage(size, recolored);
    }
}
