/*
 * Streams an SVG document straight to the caller's stream as drawing happens. The constructor
 * writes the XML prolog and opening svg element, each drawShape or drawSegment call prints one
 * path or line element, and finish closes the root element and flushes. Coordinates are written
 * unchanged in viewBox units, so y grows downward as on screen. Drawing calls belong between
 * construction and finish.
 */
package de.torrino.ac.model.standard.drawer.export;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import unnamed.ClippedRenderer;
import unnamed.PlanePoint;
import unnamed.Vector2;

/**
 * Writes what is drawn to it as an SVG document of the given size in pixels; {@link #finish()}
 * ends the document.
 */
public class SvgDrawer extends ClippedRenderer {
    /**
     * Not auto-flushing, so output may sit in writer buffers until finish flushes it.
     */
    private final PrintWriter out;
    private final int width;
    private final int height;

    /**
     * Starts the document.
     *
     * @param os     where the document is written; it is not closed
     * @param width  the width in pixels
     * @param height the height in pixels
     */
    public SvgDrawer(OutputStream os, int width, int height) {
        this.out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        this.width = width;
        this.height = height;
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The viewBox equals width and height, so one user unit is one pixel.
        out.printf(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"0 0 %d %d\">%n",
                width, height, width, height);
    }

    @Override
    public void drawShape(Shape shape, Color color, boolean fill) {
        final StringBuilder d = new StringBuilder();
        final double[] c = new double[6];
        for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    d.append(String.format(Locale.ROOT, "M%.3f %.3f ", c[0], c[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    d.append(String.format(Locale.ROOT, "L%.3f %.3f ", c[0], c[1]));
                    break;
                // SVG has its own quadratic command, so quadratic segments pass through as Q
                // without conversion to cubics.
                case PathIterator.SEG_QUADTO:
                    d.append(String.format(Locale.ROOT, "Q%.3f %.3f %.3f %.3f ", c[0], c[1], c[2], c[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    d.append(String.format(Locale.ROOT, "C%.3f %.3f %.3f %.3f %.3f %.3f ", c[0], c[1], c[2], c[3], c[4], c[5]));
                    break;
                // The only segment type left is SEG_CLOSE.
                default:
                    d.append("Z ");
                    break;
            }
        }
        // A shape without segments writes no element rather than an empty path.
        if (d.length() == 0) {
            return;
        }
        final String paint = rgb(color);
        // trim drops the space each segment leaves behind; strokes need fill="none" because SVG
        // fills paths by default.
        out.printf(Locale.ROOT, "<path d=\"%s\" %s/>%n", d.toString().trim(),
                fill ? "fill=\"" + paint + "\" fill-rule=\"evenodd\"" + opacity(color, "fill-opacity")
                     : "fill=\"none\" stroke=\"" + paint + "\"" + opacity(color, "stroke-opacity"));
    }

    @Override
    public void drawSegment(PlanePoint start, Vector2 dir, boolean endless, Color color) {
        double x1 = start.getX(), y1 = start.getY();
        double x2 = x1 + dir.getX(), y2 = y1 + dir.getY();
        if (endless) {
            // An endless line reaches past the picture in both directions.
            final double len = Math.hypot(dir.getX(), dir.getY());
            if (len == 0) {
                return;
            }
            // For an 800 by 600 picture and direction (3, 4): len 5, reach 560, so each end lies
            // 2800 units from the start, twice width plus height.
            final double reach = 2.0 * (width + height) / len;
            x1 -= reach * dir.getX();
            y1 -= reach * dir.getY();
            x2 = start.getX() + reach * dir.getX();
            y2 = start.getY() + reach * dir.getY();
        }
        out.printf(Locale.ROOT, "<line x1=\"%.3f\" y1=\"%.3f\" x2=\"%.3f\" y2=\"%.3f\" stroke=\"%s\"%s/>%n",
                x1, y1, x2, y2, rgb(color), opacity(color, "stroke-opacity"));
    }

    /**
     * Ends the document and writes out everything.
     */
    public void finish() {
        out.println("</svg>");
        out.flush();
    }

    /**
     * Alpha is left out here; opacity writes it as its own attribute.
     */
    private static String rgb(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    private static String opacity(Color color, String attribute) {
        // Opaque colors add nothing; alpha 128 gives a value of 0.502.
        return color.getAlpha() == 255 ? "" : String.format(Locale.ROOT, " %s=\"%.3f\"", attribute, color.getAlpha() / 255.0);
    }
}
