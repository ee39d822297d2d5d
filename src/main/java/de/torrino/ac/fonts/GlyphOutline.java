/*
 * Turns glyph shapes into drawing paths and into flattened point arrays. toPath rebuilds a shape
 * through a path builder, dropping moves that draw nothing and line segments that repeat the last
 * point. getOutlinePoints hands the subclass's shape and, when centered, its bounds to
 * flattenContours. That method walks the flattened path twice: first to size each contour, then to
 * fill in its points. toUtf16Chars is a separate helper for code points above the basic plane.
 */
package de.torrino.ac.fonts;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import unnamed.PathBuilder;
import unnamed.Pair;
import unnamed.Shapes;
import unnamed.Vector2;
import unnamed.WindingRule;

/**
 * Base class for converting glyphs to outline poly/curved line paths.
 */
public abstract class GlyphOutline implements Glyph {
    /**
     * Utility method to get UTF-16 surrogate pairs from Unicode numbers larger than 0xFFFF.
     *
     * @param uc A UTF32 Unicode character number.
     * @return A char array with length 1 for numbers smaller than 0x10000 and 2 for numbers
     *   larger than 0xFFFF.
     */
    public static char[] toUtf16Chars(final int uc) {
        // Example: 0x1F600 minus 0x10000 is 0xF600. Its top ten bits (0x3D) plus 0xD800 give
        // 0xD83D, and its low ten bits (0x200) plus 0xDC00 give 0xDE00.
        if (uc >= 0x010000) {
            final int codePoint = uc - 0x010000;
            return new char[] {
                    (char)((codePoint >>> 10) + 0xD800),
                    (char)((codePoint & 0x03FF) + 0xDC00)
            };
        } else {
            return new char[] { (char)uc };
        }
    }
    /**
     * Converts the shape to a path, dropping moves which are not followed by drawing
     * and line segments which do not move.
     */
    protected static Shape toPath(final Shape shape, final AffineTransform at) {
        if (shape == null) {
            // A null shape maps to the shared empty even-odd shape, not to a new path.
            return Shapes.emptyEvenOddShape;
        } else {
            final PathIterator pi = shape.getPathIterator(at);
            // Coordinates come out of the iterator already transformed by at, and the builder
            // keeps the source's winding rule.
            final PathBuilder pb = Shapes.newPath(WindingRule.of(pi.getWindingRule()));
            float[] buf = new float[6];
            // pmt holds a move that has not been emitted yet. lp is the last point actually drawn
            // and is used to skip repeated line targets.
            Point2D pmt = null, lp = new Point2D.Float();
            while (!pi.isDone()) {
                switch (pi.currentSegment(buf)) {
                    case PathIterator.SEG_MOVETO:
                        // just save the point
                        if (pmt == null) {
                            // A run of moves only overwrites this point, so only the last move of
                            // the run reaches the builder.
                            pmt = new Point2D.Float(buf[0], buf[1]);
                        } else {
                            pmt.setLocation(buf[0], buf[1]);
                        }
                        break;
                    case PathIterator.SEG_LINETO:
                        // The first line after a move is always emitted, even when it has zero
                        // length. Only later lines are compared against lp.
                        if (pmt != null) {
                            pb.moveTo((float)pmt.getX(), (float)pmt.getY());
                            lp.setLocation(pmt);
                            pmt = null;
                            pb.lineTo(buf[0], buf[1]);
                            lp.setLocation(buf[0], buf[1]);
                        } else if (lp.getX() != buf[0] || lp.getY() != buf[1]) {
                            pb.lineTo(buf[0], buf[1]);
                            lp.setLocation(buf[0], buf[1]);
                        } // else ignore LINETO to the same point
                        break;
                    case PathIterator.SEG_QUADTO:
                        if (pmt != null) {
                            pb.moveTo((float)pmt.getX(), (float)pmt.getY());
                            pmt = null;
                        }
                        // Curves are always kept, even when all their points coincide.
                        pb.quadTo(buf[0], buf[1], buf[2], buf[3]);
                        lp.setLocation(buf[2], buf[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        if (pmt != null) {
                            pb.moveTo((float)pmt.getX(), (float)pmt.getY());
                            pmt = null;
                        }
                        pb.curveTo(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5]);
                        lp.setLocation(buf[4], buf[5]);
                        break;
                    case PathIterator.SEG_CLOSE:
                        // A close right after a move still emits that move, so the builder gets a
                        // lone move followed by a close. lp is left unchanged here.
                        if (pmt != null) {
                            pb.moveTo((float)pmt.getX(), (float)pmt.getY());
                            pmt = null;
                        }
                        pb.closePath();
                }
                pi.next();
            }
            pb.endPath();
            return pb;
        }
    }

    @Override
    public float[][][] getOutlinePoints(final boolean centered) {
        // The bounds are passed only for centered outlines. Their first point is then added to
        // every returned point.
        return flattenContours(getShape(centered), centered ? getBounds() : null);
    }

    protected static float[][][] flattenContours(final Shape shape, final Pair<Vector2> bounds) {
        List<Integer> contourInfo = new LinkedList<>();
        float[] buf = new float[2];
        int contourSize = 0;
        // Both passes use the same flatness of 0.01, so the segment counts from this pass match
        // the points written in the second.
        PathIterator pi = shape.getPathIterator(null, 1/100d);
        while (!pi.isDone()) {
            if (pi.currentSegment(buf) == PathIterator.SEG_MOVETO) {
                if (contourSize > 0) {
                    // Finish the previous contour, including its start point
                    contourInfo.add(contourSize + 1);
                    contourSize = 0;
                }
            } else {
                ++ contourSize;
            }
            pi.next();
        }
        if (contourSize > 0) {
            // Finish the last contour, including its start point
            contourInfo.add(contourSize + 1);
        }

        // Example: MOVETO(0,0), three LINETOs to (1,0), (1,1) and (0,1), then CLOSE gives a count
        // of 4, so five entries: (0,0), (1,0), (1,1), (0,1) and (0,0) again, each shifted by the
        // offset.
        float [][][] contours = new float[contourInfo.size()][][];
        int currentContour = -1;
        int currentContourEntry = 0;

        float dx = 0, dy = 0;
        if (bounds != null) {
            dx = (float)bounds.first.getX();
            dy = (float)bounds.first.getY();
        }
        float mpX = 0;
        float mpY = 0;
        pi = shape.getPathIterator(null, 1/100d);
        while (!pi.isDone()) {
            switch (pi.currentSegment(buf)) {
                case PathIterator.SEG_MOVETO:
                    // Start point, the offset is added below
                    mpX = buf[0];
                    mpY = buf[1];
                    ++ currentContour;
                    contours[currentContour] = new float[contourInfo.get(currentContour).intValue()][];
                    currentContourEntry = 0;
                    break;
                case PathIterator.SEG_CLOSE:
                    // Close back to the start point
                    buf[0] = mpX;
                    buf[1] = mpY;
                    // Close as line, fall through ...
                case PathIterator.SEG_LINETO:
                    break;
                default:
                    // A flattening iterator yields only moves, lines and closes, so any other
                    // segment type ends the walk with an exception.
                    throw new RuntimeException("Can't happen with flattening iterator!");
            }
            // This runs for every segment, including the move, which becomes the contour's first
            // entry.
            contours[currentContour][currentContourEntry++] = new float[] { buf[0] + dx, buf[1] + dy };
            pi.next();
        }
        return contours;
    }
}
