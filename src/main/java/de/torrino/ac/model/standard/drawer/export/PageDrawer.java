package de.torrino.ac.model.standard.drawer.export;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.util.Locale;

import unnamed.ClippedRenderer;
import unnamed.PlanePoint;
import unnamed.Vector2;

/**
 * Collects what is drawn to it as the path operators of a page description language, on a page of
 * the given size in points whose origin lies at the top left like the screen's. Subclasses name the
 * operators and wrap the collected page into their document in {@link #finish()}.
 */
public abstract class PageDrawer extends ClippedRenderer {
    /** The page's operators collected so far. */
    protected final StringBuilder content = new StringBuilder();
    /** The page width in points. */
    protected final int width;
    /** The page height in points. */
    protected final int height;

    /**
     * The operator strings, taken in the order given in the constructor.
     */
    private final String moveTo;
    private final String lineTo;
    private final String curveTo;
    private final String closePath;
    private final String fill;
    private final String stroke;
    private final String fillColor;
    private final String strokeColor;

    /**
     * Creates the drawer with the language's operators.
     *
     * @param width  the page width in points
     * @param height the page height in points
     * @param ops    the operators for move, line, cubic curve, close, even-odd fill, stroke, fill
     *               color and stroke color, in this order
     */
    protected PageDrawer(int width, int height, String... ops) {
        this.width = width;
        this.height = height;
        // ops must hold at least eight entries in the documented order; a shorter array fails
        // here.
        this.moveTo = ops[0];
        this.lineTo = ops[1];
        this.curveTo = ops[2];
        this.closePath = ops[3];
        this.fill = ops[4];
        this.stroke = ops[5];
        this.fillColor = ops[6];
        this.strokeColor = ops[7];
    }

    @Override
    public void drawShape(Shape shape, Color color, boolean fill) {
        final StringBuilder path = new StringBuilder();
        // Six slots cover the largest segment, a cubic with three points.
        final double[] c = new double[6];
        // x and y track the current point, which converting a quadratic needs as its start.
        double x = 0, y = 0;
        for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    point(path, c[0], c[1]).append(moveTo).append('\n');
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    point(path, c[0], c[1]).append(lineTo).append('\n');
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // A quadratic curve is the cubic whose control points lie two thirds of the way
                    // from the ends to the quadratic's control point.
                    point(path, x + 2 * (c[0] - x) / 3, y + 2 * (c[1] - y) / 3);
                    // Example: from (0, 0) with control (3, 3) to (6, 0), the cubic controls are
                    // (2, 2) and (4, 2).
                    point(path, c[2] + 2 * (c[0] - c[2]) / 3, c[3] + 2 * (c[1] - c[3]) / 3);
                    point(path, c[2], c[3]).append(curveTo).append('\n');
                    x = c[2];
                    y = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    point(path, c[0], c[1]);
                    point(path, c[2], c[3]);
                    point(path, c[4], c[5]).append(curveTo).append('\n');
                    x = c[4];
                    y = c[5];
                    break;
                default:
                    // Closing does not move the tracked point.
                    path.append(closePath).append('\n');
                    break;
            }
        }
        // An empty shape writes nothing, not even its color.
        if (path.length() > 0) {
            paint(path, color, fill);
        }
    }

    @Override
    public void drawSegment(PlanePoint start, Vector2 dir, boolean endless, Color color) {
        double x1 = start.getX(), y1 = start.getY();
        double x2 = x1 + dir.getX(), y2 = y1 + dir.getY();
        if (endless) {
            // An endless line reaches past the page in both directions.
            final double len = Math.hypot(dir.getX(), dir.getY());
            // A zero direction gives no line when endless.
            if (len == 0) {
                return;
            }
            // The line runs 2 * (width + height) units each way from the start, longer than the
            // page diagonal; e.g. a 100 by 50 page reaches 300 units.
            final double reach = 2.0 * (width + height) / len;
            x1 -= reach * dir.getX();
            y1 -= reach * dir.getY();
            // The far end is measured from the start, not from start plus dir.
            x2 = start.getX() + reach * dir.getX();
            y2 = start.getY() + reach * dir.getY();
        }
        final StringBuilder path = new StringBuilder();
        point(path, x1, y1).append(moveTo).append('\n');
        point(path, x2, y2).append(lineTo).append('\n');
        paint(path, color, false);
    }

    /**
     * Ends the document and writes it out.
     *
     * @throws IOException on write errors
     */
    public abstract void finish() throws IOException;

    private void paint(StringBuilder path, Color color, boolean filled) {
        // The color is set before the path, since some languages forbid it within one.
        content.append(String.format(Locale.ROOT, "%.3f %.3f %.3f %s%n", color.getRed() / 255.0,
                color.getGreen() / 255.0, color.getBlue() / 255.0, filled ? fillColor : strokeColor));
        content.append(path).append(filled ? fill : stroke).append('\n');
    }

    private static StringBuilder point(StringBuilder path, double x, double y) {
        // Locale.ROOT keeps a period as the decimal sign whatever the default locale is.
        return path.append(String.format(Locale.ROOT, "%.3f %.3f ", x, y));
    }
}
