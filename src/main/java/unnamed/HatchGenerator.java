package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Generates a hatch pattern within an arbitrary area.
 *
 */
public class HatchGenerator {
    /**
     * Shared zero-length array used as the toArray template.
     */
    private static final Line2D[] EMPTY_LINES = new Line2D[0];
    /**
     * Edges are sorted so the edge with the lowest start y (then start x) comes first. This lets
     * the sweep load edges in order as the hatch line moves up.
     */
    private static final Comparator<Edge> ENDPOINT_ORDER = Comparator.comparingDouble((Edge edge) -> edge.startY).thenComparingDouble(edge -> edge.startX);
    private static final Comparator<Edge> SWEEP_ORDER = Comparator.comparingDouble((Edge edge) -> edge.endY).thenComparingDouble(edge -> edge.endX);

    /**
     * Generates a hatch pattern to fill the specified shape.
     *
     * @param shape       the shape to be filled with the hatches
     * @param origin      the coordinates of the point where the first hatch is drawn (may be any point of the plane)
     * @param angle       the angle to use for the hatch lines
     * @param x           the distance between two subsequent hatch lines
     * @param tolerance   the tolerance for the curve flattening algorithm of the hatch
     * @param maxElements the maximum number of elements after which the creation shall be aborted (usually an indicator for a performance problem)
     * @return a complex path combining the created lines (empty if too many lines or no lines created)
     */
    public static Shape hatchShape(Shape shape, Point2D origin, double angle, double x,
                                   double tolerance, int maxElements) {
        return hatchShapeWithDashes(shape, origin, angle, x, tolerance, null, maxElements);
    }

    /**
     * Generates a hatch pattern with dashes to fill the specified shape.
     *
     * @param shape       the shape to be filled with the hatches
     * @param origin      the coordinates of the point where the first hatch is drawn (may be any point of the plane)
     * @param angle       the angle to use for the hatch lines
     * @param x           the distance between two subsequent hatch lines
     * @param tolerance   the tolerance for the curve flattening algorithm of the hatch
     * @param dashes      the dashes to generate for each line of the hatch
     * @param maxElements the maximum number of elements after which the creation shall be aborted (usually an indicator for a performance problem)
     * @return a complex path combining the created lines (empty if too many lines or no lines created)
     */
    public static Shape hatchShapeWithDashes(Shape shape, Point2D origin, double angle, double x,
                                             double tolerance, double[] dashes, int maxElements) {
        // A zero spacing would give an infinite number of hatch lines.
        if (x == 0) {
            throw new IllegalArgumentException("Parameter distance must not be 0!");
        }
        final double cosAngle = Math.cos(angle);
        final double sinAngle = Math.sin(angle);
        // The spacing vector is perpendicular to the hatch direction: angle 0 and x=2 give
        // translation (0, 2).
        return buildHatchArea(shape, origin, cosAngle, sinAngle,
                              -x * sinAngle, x * cosAngle,
                              tolerance, dashes, maxElements);
    }

    /**
     * Generates a hatch pattern with dashes to fill the specified shape.
     *
     * @param shape        the shape to be filled with the hatches
     * @param origin       the coordinates of the point where the first hatch is drawn (may be any point of the plane)
     * @param dirX         x-coordinate of the direction of the hatch lines
     * @param dirY         y-coordinate of the direction of the hatch lines
     * @param xTranslation x-coordinate of the offset between two subsequent hatch lines
     * @param yTranslation y-coordinate of the offset between two subsequent hatch lines
     * @param tolerance    the tolerance for the curve flattening algorithm of the hatch
     * @param dashes       the dashes to generate for each line of the hatch (may be <code>null</code> for continuous lines)
     * @param maxElements  the maximum number of elements after which the creation shall be aborted (usually an indicator for a performance problem)
     * @return a complex path combining the created lines (empty if too many lines or no lines created)
     */
    public static Shape hatchShapeWithDirection(Shape shape, Point2D origin, double dirX, double dirY,
                                                double xTranslation, double yTranslation,
                                                double tolerance, double[] dashes, int maxElements) {
        final double dirLength = Math.sqrt(dirX * dirX + dirY * dirY);
        if (dirLength == 0) {
            throw new IllegalArgumentException("Parameter dirX and dirY must not both be 0!");
        }
        if (xTranslation == 0 && yTranslation == 0) {
            throw new IllegalArgumentException("Parameter offX and offY must not both be 0!");
        }
        // The direction is normalized to unit length; the spacing vector is used unchanged, so its
        // length sets the spacing.
        return buildHatchArea(shape, origin, dirX / dirLength, dirY / dirLength, xTranslation, yTranslation,
                              tolerance, dashes, maxElements);
    }

    private static Shape buildHatchArea(Shape shape, Point2D origin, double dirX, double dirY,
                                        double xTranslation, double yTranslation,
                                        double tolerance, double[] dashes, int maxElements) {
        Collection<Line2D[]> hatchAreas = computeHatchLines(shape, origin, dirX, dirY,
                xTranslation, yTranslation, tolerance, dashes, maxElements);

        PathBuilder area = Shapes.newPath(WindingRule.EvenOdd);
        //noinspection ForLoopReplaceableByForEach
        for (Iterator<Line2D[]> linesIt = hatchAreas.iterator(); linesIt.hasNext();) {
            Line2D[] hatch = linesIt.next();
            for (Line2D line2D : hatch) {
                area.append(line2D, false);
            }
        }
        return area;
    }

    private static Collection<Line2D[]> computeHatchLines(Shape shape, Point2D origin, double dirX, double dirY,
                                                          double xTranslation, double yTranslation,
                                                          double tolerance, double[] dashes, int maxElements) {
        // A non-positive limit allows no elements, so nothing is computed.
        if (maxElements <= 0) {
            return Collections.emptyList();
        }

        // First flatten the path
        final Collection<? extends Contour> contours = Shapes.toPolygons(shape, new Tolerance(tolerance, true));

        // closed contours get non-negative group ids, open contours negative ones
        int xGroupId = 0;
        // Open contours get ids counting down from -1, and Edge.isClosed relies on that sign.
        int tGroupId = -1;

        // now we want to align everything to the left hand x-axis so we rotate everything by the negation of the rotation
        final Angle hatchAngle = Angle.fromComponents(dirY, dirX);
        // Moves the origin to (0,0) and rotates so the hatch lines become horizontal; each hatch
        // line then has a constant y in normalized space.
        final Affine2D normalize = Affine2D.rotation(hatchAngle.inverse())
                .concatenate(Affine2D.translation(-origin.getX(), -origin.getY()));
        final Affine2D deNormalize = Affine2D.translation(origin.getX(), origin.getY())
                .concatenate(Affine2D.rotation(hatchAngle));

        Vector2 norXYTranslation = normalize.transformVector(new Vector2Impl(xTranslation, yTranslation));
        // A translation parallel to the hatch direction gives zero spacing between lines, so no
        // lines can be produced.
        if (norXYTranslation.getY() == 0) {
            // neither a line will be drawn
            return Collections.emptyList();
        }
        // The sweep runs toward increasing y, so the step is turned to point that way.
        if (norXYTranslation.getY() < 0.0) {
            norXYTranslation = norXYTranslation.scaleBy(-1.0);
        }

        final LinkedList<Edge> edges = new LinkedList<>();

        double dashDistance = 0;
        if (dashes != null) {
            for (double dash : dashes) {
                // The absolute values are summed because negative entries are gaps that still take
                // up length in the pattern.
                dashDistance += Math.abs(dash);
            }
        }

        for (Iterator<? extends Contour> contourIt = contours.iterator(); contourIt.hasNext();) {
            final Contour contour = contourIt.next();
            final int groupId;
            if (contour.isClosed()) {
                groupId = xGroupId;
                xGroupId++;
            } else {
                groupId = tGroupId;
                tGroupId--;
            }

            // now we transform all the points along the polygon into edges
            for (int i = contour.pointCount() - 1; i > 0; --i) {
                edges.add(new Edge(groupId, normalize.transformPoint(contour.pointAt(i)), normalize.transformPoint(contour.pointAt(i - 1))));
            }
            // add the closing edge of closed contours with at least 3 points
            if (contour.isClosed() && contour.pointCount() >= 3) {
                edges.add(new Edge(groupId, normalize.transformPoint(contour.lastPoint()), normalize.transformPoint(contour.firstPoint())));
            }
        }

        if (edges.isEmpty()) {
            return Collections.emptyList();
        } else {
            edges.sort(ENDPOINT_ORDER);
        }

        final List<Edge> liveEdges = new LinkedList<>();

        final double leftY = edges.getFirst().startY;
        final double rightY = Lists.fold(edges, Double.NEGATIVE_INFINITY, (max, edge) -> Math.max(max, edge.endY));
        // Estimated number of lines across the y range: range 10 and step 3 give ceil(3.33) = 4.
        double lineCount = Math.ceil((rightY - leftY) / norXYTranslation.getY());
        if (lineCount > maxElements) {
            Debug.debug("Aborting creating %0 hatch lines (maximum is set to %1)!", lineCount, maxElements);
            return Collections.emptyList();
        } else if (lineCount < 1) {
            Debug.debug("Aborting creation of hatch lines: no line created!");
            return Collections.emptyList();
        }

        // Now we step through and find where each one hits the x-axis
        double scaleStartCount = Math.ceil(leftY / norXYTranslation.getY());
        double x = norXYTranslation.getX() * scaleStartCount;
        double y = norXYTranslation.getY() * scaleStartCount;

        int hatchElementCount = 0;

        final Collection<Line2D[]> hatchAreas = new LinkedList<>();

        while (y <= rightY) {
            // now load the items just arriving to play with
            while (!edges.isEmpty() && edges.getFirst().startY <= y) {
                final Edge edge = edges.removeFirst();
                // edges ending at or before this line are ignored directly
                if (edge.endY > y) {
                    liveEdges.add(edge);
                }
            }
            // find the edges that overlap this line, and work out where they intersect as we need to
            // work out which spans to fill. Order left to right by x value
            final List<Crossing> crossings = new LinkedList<>();

            for (ListIterator<Edge> it = liveEdges.listIterator(); it.hasNext();) {
                final Edge edge = it.next();

                // edges ending at or before this line are no longer live
                if (edge.endY <= y) {
                    it.remove();
                } else {
                    // if the edge is horizontal on the line then add in both end points
                    if (edge.isHorizontal()) {
                        crossings.add(new Crossing(edge, edge.startX));
                        crossings.add(new Crossing(edge, edge.endX));
                    } else {
                        crossings.add(new Crossing(edge, edge.xAtY(y)));
                    }
                }
            }

            // A single crossing cannot bound a span, so at least two are needed.
            if (crossings.size() >= 2) {
                Collections.sort(crossings);
                // on an odd number of crossings drop one, preferably from an open contour
                if ((crossings.size() % 2) != 0) {
                    ensureEvenCrossings(crossings);
                }
                // break by common points because of adjacent edges bringing us two
                // end points but its really one crossing
                for (ListIterator<Crossing> crossIt = crossings.listIterator(); crossIt.hasNext();) {
                    Crossing a = crossIt.next();
                    if (crossIt.hasNext()) {
                        Crossing b = crossIt.next();
                        if (a.x == b.x) {
                            // common endpoint: drop both crossings
                            crossIt.remove();
                            crossIt.previous();
                            crossIt.remove();
                        } else {
                            // step back again to reset for next loop
                            crossIt.previous();
                        }
                    }
                }

                // now we can stroke out the lines as there'll be an even number of them left
                if (!crossings.isEmpty()) {
                    // Each pair of crossings bounds one span inside the shape; spans are taken in
                    // order from the left.
                    if (dashDistance > 0) {
                        final List<Pair<Double>> lineIntervals = new LinkedList<>();
                        int spanCount = crossings.size() / 2;
                        for (int i = 0; i < spanCount; i++) {
                            final Crossing c1 = crossings.remove(0);
                            final Crossing c2 = crossings.remove(0);
                            // Dashes are measured from the line's own origin x, so the pattern
                            // stays aligned from line to line instead of restarting at each span.
                            addDashIntervals(lineIntervals, x, c1.x, c2.x, dashes, dashDistance);
                        }
                        if (!lineIntervals.isEmpty()) {
                            final double lineY = y;
                            Collection<Line2D> lines = Lists.mapInto(new ArrayList<>(lineIntervals.size()), lineIntervals,
                                (ComposableFunction<Line2D, Pair<Double>>) interval -> {
                                    PlanePoint start = deNormalize.transformPoint(
                                        new PlanePointImpl(interval.first, lineY));
                                    PlanePoint end = deNormalize.transformPoint(
                                        new PlanePointImpl(interval.second, lineY));
                                    return new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY());
                                });
                            hatchAreas.add(lines.toArray(EMPTY_LINES));
                            hatchElementCount += lines.size();
                        }
                    } else {
                        final Line2D[] drawnLines = new Line2D[crossings.size() / 2];
                        for (int i = 0; i < drawnLines.length; i++) {
                            final Crossing c1 = crossings.remove(0);
                            final Crossing c2 = crossings.remove(0);
                            final PlanePoint start = deNormalize.transformPoint(new PlanePointImpl(c1.x, y));
                            final PlanePoint end = deNormalize.transformPoint(new PlanePointImpl(c2.x, y));
                            drawnLines[i] = new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY());
                        }
                        hatchAreas.add(drawnLines);
                        hatchElementCount += drawnLines.length;
                    }
                }
                // The element limit is checked after each line; if it is exceeded, everything
                // built so far is discarded.
                if (hatchElementCount > maxElements) {
                    Debug.debug("Aborting after creating %0 hatch lines (maximum is set to %1)!", hatchElementCount,
                            maxElements);
                    return Collections.emptyList();
                }
            }

            x += norXYTranslation.getX();
            y += norXYTranslation.getY();
        }
        return hatchAreas;
    }

    /**
     * Keeps the crossing list even before pairing. A crossing from an open contour is removed
     * first, since open contours do not enclose an area.
     */
    private static void ensureEvenCrossings(List<Crossing> crossings) {
        int unclosedCount = Lists.fold(crossings, 0, (count, crossing) -> {
            if (!crossing.edge.isClosed()) {
                return count + 1;
            } else {
                return count;
            }
        });

        if (unclosedCount != 0) {
            // remove the first crossing of an unclosed boundary
            for (ListIterator<Crossing> crossingListIterator = crossings.listIterator(); crossingListIterator.hasNext(); ) {
                Crossing crossing = crossingListIterator.next();
                if (!crossing.edge.isClosed()) {
                    crossingListIterator.remove();
                    break;
                }
            }
        } else {
            Debug.debug("Odd number of intersections although there are no unclosed boundaries!");
            // just remove the first one
            crossings.remove(0);
        }
    }

    private static void addDashIntervals(Collection<Pair<Double>> intervals,
                                         double startX, double x1, double x2, double[] dashes, double dashDistance) {
        // The pattern starts at the last whole repeat before x1: startX 0, period 4, x1 9 give
        // dashX 8.
        final double dashXCount = Math.floor((x1 - startX) / dashDistance);
        double dashX = startX + dashXCount * dashDistance;
        int dashIndex = 0;
        while (dashX <= x2) {
            double dashLength = dashes[dashIndex];
            if (dashX >= x1) {
                // Negative lengths are gaps: they advance dashX but add no interval.
                if (dashLength >= 0) {
                    intervals.add(Pair.ofSame(dashX, Math.min(dashX + dashLength, x2)));
                }
            } else {
                // A dash starting before x1 is kept only if it reaches x1, and it is cut off at
                // x1.
                if (dashLength >= 0 && dashX + dashLength >= x1) {
                    intervals.add(Pair.ofSame(x1, Math.min(dashX + dashLength, x2)));
                }

            }
            dashX += Math.abs(dashLength);
            dashIndex = (dashIndex + 1) % dashes.length;
        }
    }

    /**
     * Crossings are ordered by x only; equal x values compare as 0.
     */
    private static class Crossing implements Comparable {
        final Edge edge;
        final double x;

        private Crossing(Edge edge, double x) {
            this.edge = edge;
            this.x = x;
        }

        public int compareCrossings(Crossing other) {
            return Double.compare(this.x, other.x);
        }

        @Override
        public int compareTo(Object o) {
            return compareCrossings((Crossing) o);
        }
    }

    private static class Edge {
        final int groupId;
        final double startX, startY;
        final double endX, endY;

        /**
         * The end with the lower y, or on a tie the lower x, becomes the start, so startY <= endY
         * always holds.
         */
        private Edge(int groupId, PlanePoint p, PlanePoint q) {
            this.groupId = groupId;
            // we swap the end points to get normalized lines
            if (p.getY() > q.getY() || (p.getY() == q.getY() && p.getX() > q.getX())) {
                startX = q.getX();
                startY = q.getY();
                endX = p.getX();
                endY = p.getY();
            } else {
                startX = p.getX();
                startY = p.getY();
                endX = q.getX();
                endY = q.getY();
            }
        }

        final boolean isClosed() {
            // the edge belongs to a closed contour
            return groupId >= 0;
        }

        final boolean isHorizontal() {
            return startY == endY;
        }

        /**
         * Linear interpolation along the edge; it must not be called for horizontal edges, where
         * endY - startY is zero.
         */
        final double xAtY(double y) {
            return startX + ((y - startY) * (endX - startX) / (endY - startY));
        }
    }
}
