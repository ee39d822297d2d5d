package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Utilities to draw clipped lines.
 *
 */
public class LineClipper {
    /**
     * Draw a line clipped to a rectangle.
     *
     * @param g the graphics object to draw lines on
     * @param x1 the x value of the start of the line
     * @param y1 the y value of the start of the line
     * @param x2 the x value of the end of the line
     * @param y2 the y value of the end of the line
     * @param left the left x value of the clipping rectangle
     * @param right the right x value of the clipping rectangle
     * @param top the top y value of the clipping rectangle
     * @param bottom the bottom y value of the clipping rectangle
     * @return {@code true} if the line is inside the rectangle (clipped or unclipped and actually drawn), {@code false}
     *          if the line is completely outside the rectangle and nothing was drawn
     */
    public static boolean drawClippedLine(Graphics g,
                                          int x1, int y1,
                                          int x2, int y2,
                                          int left, int right, int top, int bottom) {
        // Each coordinate sets exactly one of three bits per axis: x gives 0x1 (left of left),
        // 0x2 (inside) or 0x4 (at or right of right); y gives 0x10 (above top), 0x20 (inside) or
        // 0x40 (at or below bottom). A point inside the rectangle therefore has code 0x22.
        int octantCode1 = 0;
        int octantCode2 = 0;
        // The right and bottom edges are exclusive, so x == right already counts as outside,
        // while x == left counts as inside.
        if (x1 < left) {
            octantCode1 |= 0x1;
        } else if (x1 >= right) {
            octantCode1 |= 0x4;
        } else {
            octantCode1 |= 0x2;
        }
        if (y1 < top) {
            octantCode1 |= 0x10;
        } else if (y1 >= bottom) {
            octantCode1 |= 0x40;
        } else {
            octantCode1 |= 0x20;
        }
        if (x2 < left) {
            octantCode2 |= 0x1;
        } else if (x2 >= right) {
            octantCode2 |= 0x4;
        } else {
            octantCode2 |= 0x2;
        }
        if (y2 < top) {
            octantCode2 |= 0x10;
        } else if (y2 >= bottom) {
            octantCode2 |= 0x40;
        } else {
            octantCode2 |= 0x20;
        }
        return drawLineWithCodes(g, x1, y1, octantCode1, x2, y2, octantCode2, left, right, top, bottom);
    }

    /**
     * Callers must pass codes built exactly as in drawClippedLine, because the masks below test
     * the one-bit-per-axis layout. Returns false when nothing is drawn.
     */
    protected static boolean drawLineWithCodes(Graphics g,
                                               int x1, int y1, int octantCode1,
                                               int x2, int y2, int octantCode2,
                                               int left, int right, int top, int bottom) {
        // 0x55 collects every "outside" bit (0x1, 0x4, 0x10, 0x40); if none is set in either code,
        // both points lie inside and no clipping is needed.
        if (((octantCode1 | octantCode2) & 0x55) == 0) {
            // both points are inside
            g.drawLine(x1, y1, x2, y2);
            return true;
        }
        // Each test fails only when both points share one outside side: e.g. mask 0x6 is zero only
        // if both x codes are 0x1, that is, both points are left of the rectangle. Only segments
        // passing all four tests are clipped.
        if (((octantCode1 | octantCode2) & 0x3) != 0x0 &&
            ((octantCode1 | octantCode2) & 0x6) != 0x0 &&
            ((octantCode1 | octantCode2) & 0x30) != 0x0 &&
            ((octantCode1 | octantCode2) & 0x60) != 0x0) {
            // the points are not both outside on the same side
            Point[] clipPoints = computeClipPoints(x1, y1, octantCode1, x2, y2, octantCode2, left, right, top, bottom);
            // A null result means the segment only passes the rectangle's corner region without
            // crossing it, so nothing is drawn.
            if (clipPoints != null) {
                g.drawLine(clipPoints[0].x, clipPoints[0].y, clipPoints[1].x, clipPoints[1].y);
                return true;
            }
        }
        return false;
    }


    /**
     * Draw a polyline clipped to the specified rectangle.
     * Be aware that the polyline visible parts will be drawn in sequence
     * segment by segment - the visible polyline doesn't have to be
     * the originally input - path coordinates.
     *
     * @param g the graphics object to draw lines on
     * @param xList the x coordinates of the points
     * @param yList the y coordinates of the points
     * @param nPoints the number of points
     * @param rectangle the clipping rectangle
     * @return {@code true} if the line is inside the rectangle (clipped or unclipped and actually drawn), {@code false}
     *          if the line is completely outside the rectangle and nothing was drawn
     */
    public static boolean drawPolylineInRect(Graphics g,
                                             int[] xList, int[] yList, int nPoints,
                                             Rectangle rectangle) {
        // Converts width and height into exclusive right and bottom bounds: x=10, width=5 gives
        // right=15, so x=15 is already clipped.
        return drawClippedPolyline(g, xList, yList, nPoints,
                rectangle.x, rectangle.x + rectangle.width, rectangle.y, rectangle.y + rectangle.height);
    }

    /**
     * Returns false for nPoints <= 0 and when no segment reaches the rectangle. nPoints must not
     * exceed the length of either array.
     */
    public static boolean drawClippedPolyline(Graphics g,
                                              int[] xList, int[] yList, int nPoints,
                                              int left, int right, int top, int bottom) {
        if (nPoints <= 0) {
            return false;
        }
        int[] octantCode = new int[nPoints];
        int combinedCodes = 0;
        for (int i = 0; i < nPoints; ++i) {
            if (xList[i] < left) {
                octantCode[i] |= 0x1;
            } else if (xList[i] >= right) {
                octantCode[i] |= 0x4;
            } else {
                octantCode[i] |= 0x2;
            }
            if (yList[i] < top) {
                octantCode[i] |= 0x10;
            } else if (yList[i] >= bottom) {
                octantCode[i] |= 0x40;
            } else {
                octantCode[i] |= 0x20;
            }
            combinedCodes |= octantCode[i];
        }

        // A single point inside the rectangle has no segment to draw, so it is drawn as a
        // zero-length line.
        if (nPoints == 1 && combinedCodes == 0x22) {
            // The polyline/point path is inside so draw just this point and return
            g.drawLine(xList[0], yList[0], xList[0], yList[0]);
            return true;
        }

        // Segments are clipped one by one only when some point is outside; if every point is
        // inside, one drawPolyline call follows.
        if ((combinedCodes & 0x55) != 0) {
            // Some points are outside.
            if ((combinedCodes & 0x3) != 0x0 &&
                (combinedCodes & 0x6) != 0x0 &&
                (combinedCodes & 0x60) != 0x0 &&
                (combinedCodes & 0x30) != 0x0) {
                // draw each segment clipped on its own
                boolean didDraw = false;
                // Segments are drawn separately, so a path that leaves and re-enters the rectangle
                // appears as disconnected pieces rather than a continuous path.
                for (int i = 1; i < nPoints; ++i) {
                    if (drawLineWithCodes(g, xList[i - 1], yList[i - 1], octantCode[i - 1], xList[i], yList[i], octantCode[i], left, right, top, bottom)) {
                        didDraw = true;
                    }
                }
                return didDraw;
            }
            // all points are outside on the same side, nothing to be drawn
            return false;
        }

        // All the point coordinates were contained in the drawing space,
        // so a simple unclipped line draw call will do.
        g.drawPolyline(xList, yList, nPoints);
        return true;
    }

    /**
     * Returns the visible part of the segment as two rounded integer points, or null when the
     * segment misses the rectangle. The codes use the layout from drawClippedLine.
     */
    protected static Point[] computeClipPoints(double x1, double y1, int octantCode1,
                                               double x2, double y2, int octantCode2,
                                               double left, double right, double top, double bottom) {
        Point startPoint;
        // XOR keeps only the bits where the points differ per axis, so a boundary is tested only
        // when the points lie on different sides of it. Equal codes give 0.
        int combinedCodes = octantCode1 ^ octantCode2;
        // if the start point was inside, then use that as the first point,
        // else compute the first point as an intersection
        startPoint = null;
        // 0x22 means the point is inside, so it is already one end of the visible segment and only
        // one boundary crossing is still needed.
        if (octantCode1 == 0x22) {
            // Adding 0.5 before the int cast rounds to nearest for non-negative values; negative
            // values are truncated toward zero instead.
            startPoint = new Point((int) (x1 + 0.5), (int) (y1 + 0.5));
            if (combinedCodes == 0x0) {
                // both points are inside, so no clipping
                Point[] drawPoints = new Point[2];
                drawPoints[0] = startPoint;
                drawPoints[1] = new Point((int) (x2 + 0.5), (int) (y2 + 0.5));
                return drawPoints;
            }
        } else if (octantCode2 == 0x22) {
            startPoint = new Point((int) (x2 + 0.5), (int) (y2 + 0.5));
        } else if (combinedCodes == 0x0) {
            // both points are outside in the same region, nothing to draw
            return null;
        }
        // check the left boundary, x < left
        if ((combinedCodes & 0x1) != 0x0) {
            // Once a start point exists, the first crossing found completes the visible segment;
            // otherwise that crossing becomes the start point.
            Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, left, top, left, bottom);
            if (lineIntersectPoint != null) {
                if (startPoint != null) {
                    Point[] drawPoints = new Point[2];
                    drawPoints[0] = startPoint;
                    drawPoints[1] = lineIntersectPoint;
                    return drawPoints;
                }
                startPoint = lineIntersectPoint;
            }
        }
        // check the right boundary, x > right
        if ((combinedCodes & 0x4) != 0x0) {
            Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, right, top, right, bottom);
            if (lineIntersectPoint != null) {
                if (startPoint != null) {
                    Point[] drawPoints = new Point[2];
                    drawPoints[0] = startPoint;
                    drawPoints[1] = lineIntersectPoint;
                    return drawPoints;
                }
                startPoint = lineIntersectPoint;
            }
        }
        // now check the top and bottom boundaries
        if (startPoint != null && startPoint.y == (int) (top + 0.5)) {
            // the start point lies on the top boundary,
            // so check the bottom boundary first
            if ((combinedCodes & 0x40) != 0x0) {
                // compute the y = bottom intersection
                Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, left, bottom, right, bottom);
                if (lineIntersectPoint != null) {
                    Point[] drawPoints = new Point[2];
                    drawPoints[0] = startPoint;
                    drawPoints[1] = lineIntersectPoint;
                    return drawPoints;
                }
            }
            if ((combinedCodes & 0x10) != 0x0) {
                // compute the y = top intersection
                Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, left, top, right, top);
                if (lineIntersectPoint != null) {
                    Point[] drawPoints = new Point[2];
                    drawPoints[0] = startPoint;
                    drawPoints[1] = lineIntersectPoint;
                    return drawPoints;
                }
            }
        } else {
            // otherwise check the top boundary first
            if ((combinedCodes & 0x10) != 0x0) {
                Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, left, top, right, top);
                if (lineIntersectPoint != null) {
                    if (startPoint != null) {
                        Point[] drawPoints = new Point[2];
                        drawPoints[0] = startPoint;
                        drawPoints[1] = lineIntersectPoint;
                        return drawPoints;
                    }
                    startPoint = lineIntersectPoint;
                }
            }
            // check the bottom boundary, y > bottom
            if ((combinedCodes & 0x40) != 0x0) {
                Point lineIntersectPoint = intersectSegments(x1, y1, x2, y2, left, bottom, right, bottom);
                // A bottom crossing is used only as the second end; if no start point exists by
                // now, the segment cannot be completed and null is returned.
                if (lineIntersectPoint != null && startPoint != null) {
                    Point[] drawPoints = new Point[2];
                    drawPoints[0] = startPoint;
                    drawPoints[1] = lineIntersectPoint;
                    return drawPoints;
                }
            }
        }
        return null;
    }

    /**
     * Computes the intersection of the line through the first two points with the segment
     * between the last two points, or {@code null} if there is none.
     */
    private static Point intersectSegments(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // The segment p1→p2 is intersected with the boundary segment p3→p4. Only the parameter u
        // on the boundary is checked against [0, 1], so the crossing may lie on the extension of
        // p1→p2 beyond its ends.
        double deltaXS = x2 - x1;
        double deltaXR = x4 - x3;
        double deltaYS = y2 - y1;
        double deltaYR = y4 - y3;
        double denom = (deltaXR * deltaYS - deltaYR * deltaXS);
        // A zero denominator means the lines are parallel or collinear, and no single crossing
        // point exists.
        if (denom != 0) {
            double u = (((x1 - x3) * deltaYS - (y1 - y3) * deltaXS) / denom);
            if (u >= 0.0 && u <= 1.0) {
                // line-line intersection, u is now parameter from p3 to p4
                double x = x3 + u * deltaXR;
                double y = y3 + u * deltaYR;
                return new Point((int) (x + 0.5), (int) (y + 0.5));
            }
        }
        return null;
    }
}
