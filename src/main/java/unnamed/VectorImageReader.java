/*
 * Parses the line-based vector image text into a size and a list of elements, then builds a
 * VectorImage from them. Each line is trimmed and split at whitespace, and its first word picks
 * the command. Two helpers turn the color word and the coordinate words into AWT objects. Any
 * runtime parsing failure is rethrown as an IOException that names the line.
 */
package unnamed;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a vector image ({@code .vic}). The format is text, one command a line; empty lines and
 * lines starting with {@code #} are skipped:
 * <pre>
 * size W H                        natural size, must come first
 * fill RRGGBB x1 y1 x2 y2 ...     filled polygon
 * line RRGGBB WIDTH x1 y1 ...     polyline of the given width
 * </pre>
 */
public final class VectorImageReader {
    private VectorImageReader() {
    }

    /**
     * Read a vector image.
     *
     * @param in stream, which is not closed
     * @return image
     * @throws IOException on read errors or broken content
     */
    public static VectorImage read(InputStream in) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Dimension2D size = null;
        final List<VectorImage.Element> elements = new ArrayList<>();
        String line;
        int lineNr = 0;
        while ((line = reader.readLine()) != null) {
            ++lineNr;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] parts = line.split("\\s+");
            try {
                switch (parts[0]) {
                    case "size":
                        final double width = Double.parseDouble(parts[1]);
                        final double height = Double.parseDouble(parts[2]);
                        size = new Dimension2D() {
                            @Override
                            public double getWidth() {
                                return width;
                            }

                            @Override
                            public double getHeight() {
                                return height;
                            }

                            @Override
                            public void setSize(double w, double h) {
                                throw new IllegalStateException("The size of a vector image is fixed.");
                            }
                        };
                        break;
                    case "fill":
                        elements.add(new VectorImage.Element(polygon(parts, 2, true), color(parts[1]), -1));
                        break;
                    case "line":
                        elements.add(new VectorImage.Element(polygon(parts, 3, false), color(parts[1]),
                                                             Float.parseFloat(parts[2])));
                        break;
                    default:
                        // Thrown outside the RuntimeException handler below, so it passes through
                        // without being wrapped a second time.
                        throw new IOException(String.format("Line %d: unknown command %s", lineNr, parts[0]));
                }
            } catch (RuntimeException e) {
                // Malformed numbers and missing words, which index past the end of the array, land
                // here and gain the line number; the original exception is kept as the cause.
                throw new IOException(String.format("Line %d: %s", lineNr, e), e);
            }
            // Checked after every command, so a fill or line that comes before the first size
            // fails; a later size line simply replaces the earlier size.
            if (size == null) {
                throw new IOException("The size must come first.");
            }
        }
        // Reached only when the input has no command lines at all, just blank or # lines.
        if (size == null) {
            throw new IOException("Empty vector image.");
        }
        return new VectorImage(size, elements);
    }

    private static Color color(String hex) {
        // The parsed integer is read as 0xRRGGBB and the resulting color is opaque; for example,
        // ff0000 gives red.
        return new Color(Integer.parseInt(hex, 16));
    }

    /**
     * Here start is the index of the first x word: 2 for fill, and 3 for line because its width
     * comes first. Fewer than two coordinates throws an index error, which read wraps.
     */
    private static Path2D polygon(String[] parts, int start, boolean closed) {
        final Path2D.Double path = new Path2D.Double();
        path.moveTo(Double.parseDouble(parts[start]), Double.parseDouble(parts[start + 1]));
        // For fill ff0000 0 0 4 0 4 4 this moves to (0, 0), then draws to (4, 0) and (4, 4); a
        // final x without its y is dropped.
        for (int i = start + 2; i + 1 < parts.length; i += 2) {
            path.lineTo(Double.parseDouble(parts[i]), Double.parseDouble(parts[i + 1]));
        }
        if (closed) {
            // Only fill closes the path, so a line polyline stays open.
            path.closePath();
        }
        return path;
    }
}
