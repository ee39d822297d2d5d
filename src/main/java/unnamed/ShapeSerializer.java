package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Writes the outline of a shape as text, one segment a line, and shows it for inspection.
 */
public final class ShapeSerializer {
    private ShapeSerializer() {
    }

    /**
     * Returns the segments of the shape's outline, one a line, such as "L 10.0 20.0".
     */
    public static String serialize(Shape shape) {
        final StringBuilder text = new StringBuilder();
        // Six slots hold the up to three points of a cubic segment.
        final double[] c = new double[6];
        for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            final int type = it.currentSegment(c);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // Locale.ROOT keeps the period as the decimal point everywhere. %s prints a
                    // double as Double.toString does, for example 10.0.
                    text.append(String.format(Locale.ROOT, "M %s %s%n", c[0], c[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    text.append(String.format(Locale.ROOT, "L %s %s%n", c[0], c[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    text.append(String.format(Locale.ROOT, "Q %s %s %s %s%n", c[0], c[1], c[2], c[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    text.append(String.format(Locale.ROOT, "C %s %s %s %s %s %s%n", c[0], c[1], c[2], c[3], c[4], c[5]));
                    break;
                // Only SEG_CLOSE reaches this branch, and it has no coordinates.
                default:
                    text.append("Z").append(System.lineSeparator());
                    break;
            }
        }
        return text.toString();
    }

    /**
     * Writes the segments of the shape's outline, as {@link #serialize} gives them, to the stream in
     * UTF-8 and returns them.
     *
     * @throws IOException if the stream cannot be written
     */
    public static String writeShape(OutputStream out, Shape shape) throws IOException {
        final String text = serialize(shape);
        // The whole text is built before anything is written, and the stream is left open.
        out.write(text.getBytes(StandardCharsets.UTF_8));
        return text;
    }

    /**
     * Opens a window with the shape drawn to fit and its segments as text.
     */
    public static void showShapeAnalyzer(Shape shape) {
        final JComponent picture = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                final Rectangle2D b = shape.getBounds2D();
                // Skips drawing when the width or the height is zero, as for a horizontal line,
                // because the scale below divides by both.
                if (b.isEmpty()) {
                    return;
                }
                // Draws on a copy so the hint and the color do not stay on the graphics Swing
                // passes on. The copy is disposed below.
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Fits the shape into 90 percent of the component along its tighter direction.
                // Example: a 200x100 box in 400x400 gives s = 0.9 * min(2, 4) = 1.8.
                final double s = 0.9 * Math.min(getWidth() / b.getWidth(), getHeight() / b.getHeight());
                final AffineTransform t = new AffineTransform();
                // y is flipped so the shape shows with y pointing up
                t.translate(getWidth() / 2.0, getHeight() / 2.0);
                t.scale(s, -s);
                // Transforms apply to points in reverse order of adding. This centering runs
                // first, then the flip and scale, then the move to the middle of the component.
                t.translate(-b.getCenterX(), -b.getCenterY());
                g2.setColor(Color.black);
                g2.draw(t.createTransformedShape(shape));
                g2.dispose();
            }
        };
        picture.setPreferredSize(new Dimension(400, 400));
        final JTextArea text = new JTextArea(serialize(shape));
        text.setEditable(false);
        final JFrame frame = new JFrame("Shape");
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, picture, new JScrollPane(text)), BorderLayout.CENTER);
        // Closing disposes only this window and leaves the program running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
