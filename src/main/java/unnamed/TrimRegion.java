/*
 * Trims a surface parameter domain by a 2D shape. The constructor clips the shape to the u and v
 * intervals through computeArea, which tiles it by whole interval lengths, and keeps both the raw
 * trim curve and the clipped area curve. transformLines clips lines against the area curve, tiling
 * the line when it leaves the intervals. tailor samples the raw trim curve onto a surface as 3D
 * polygons, refining each span with subdivide. Every field is final, so transform builds a new
 * region.
 */
package unnamed;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes a trim region.
 */
public class TrimRegion
        extends SurfaceTailoring {
    /**
     * Trim curve.
     */
    private final CurvePath trimCurve;
    /**
     * u dimensions.
     */
    private final RealInterval intervalU;
    /**
     * v dimensions.
     */
    private final RealInterval intervalV;
    /**
     * True if both intervals are degenerate.
     */
    private final boolean degenerate;
    /**
     * Area of the shape clipped to the intervals.
     */
    private final Area area;
    /**
     * Curve path of the area.
     */
    private final CurvePath areaCurve;
    /**
     * If true everything outside is trimmed away.
     */
    private final boolean outside;
    /**
     * Tolerance.
     */
    private final double tolerance;

    /**
     * Creates an new trimregion.
     *
     * @param shape    trim shape
     * @param interval u domain
     * @param period   v domain
     * @param outside  if true everything which is outside is removed.
     */
    public TrimRegion(Shape shape, RealInterval interval, RealInterval period, boolean outside) {
        super();
        this.trimCurve = new CurvePath(shape);

        // Clip area to the given interval.
        this.intervalU = interval;
        this.intervalV = period;
        // When both intervals are degenerate, computeArea keeps the whole shape and transformLines
        // clips only once, without tiling.
        degenerate = interval.isDegenerate() && period.isDegenerate();
        // The area has to exist before areaCurve, which is derived from it; tolerance in turn
        // depends on the bounds of areaCurve.
        this.area = computeArea(shape, interval, period);

        this.areaCurve = CurvePath.from(area);
        this.outside = outside;
        // One millionth of the largest extent; for example, an area 200 units wide gives 2.0e-4,
        // and transformLines drops segments whose endpoints are closer than that.
        this.tolerance = areaCurve.copyBounds().largestExtent() * 1.0e-6;
    }

    /**
     * Computes the area of the shape clipped to the given domains.
     *
     * @param shape    trimshape
     * @param interval u domain.
     * @param period   v domain.
     * @return area
     */
    public static Area computeArea(Shape shape, RealInterval interval, RealInterval period) {
        if (interval.isDegenerate() && period.isDegenerate()) {
            // With no domain to clip to, the shape is returned whole.
            return new Area(shape);
        }
        final BoundingBox rShape = Shapes.extentOf(Affine2D.IDENTITY, shape);
        if (!rShape.isValid()) {
            // An invalid extent yields an empty area and skips the tiling entirely.
            return new Area();
        }

        final Area aShape = new Area(shape);

        Area clippedShape = null;

        final RealInterval rShapeU = rShape.getXInterval();
        final RealInterval rShapeV = rShape.getYInterval();

        if (interval.containsInterval(rShapeU) && period.containsInterval(rShapeV)) {
            // A shape that already fits inside both intervals is used without clipping.
            clippedShape = aShape;
        } else {
            // On an axis where the shape fits, its own extent becomes the window, which gives
            // exactly one tile: start and end indices of 0 and ceil(1) = 1. Otherwise the interval
            // is the window.
            final RealInterval rclipU = interval.containsInterval(rShapeU) ? rShapeU : interval;
            final RealInterval rclipV = period.containsInterval(rShapeV) ? rShapeV : period;
            final Rectangle2D.Double sqr = new Rectangle2D.Double(
                    rclipU.getStart(), rclipV.getStart(),
                    rclipU.length(), rclipV.length());
            final Area aclip = new Area(sqr);

            // Bounds in number of clipwindows.
            final int cuStart = (int) Math.floor((rShapeU.getStart() - rclipU.getStart()) / rclipU.length());
            // Tile indices count window lengths from the window start; for example, window [0,1]
            // with shape u extent [-0.5, 2.2] gives cuStart = floor(-0.5) = -1 and cuEnd =
            // ceil(2.2) = 3, so tiles -1, 0, 1 and 2 are visited.
            final int cuEnd = (int) Math.ceil((rShapeU.getEnd() - rclipU.getStart()) / rclipU.length());
            final int cvStart = (int) Math.floor((rShapeV.getStart() - rclipV.getStart()) / rclipV.length());
            final int cvEnd = (int) Math.ceil((rShapeV.getEnd() - rclipV.getStart()) / rclipV.length());


            for (int cu = cuStart; cu < cuEnd; ++cu) {
                for (int cv = cvStart; cv < cvEnd; ++cv) {
                    // Shifting by whole window lengths moves the part of the shape in tile (cu,
                    // cv) onto the window, where it is then cut to the window.
                    Area sclip = aShape.createTransformedArea(
                            AffineTransform.getTranslateInstance(-cu * rclipU.length(),
                                    -cv * rclipV.length()));
                    sclip.intersect(aclip);

                    if (clippedShape == null) {
                        clippedShape = new Area(sclip);
                    } else {
                        // Tiles are merged by exclusive-or, so regions where two shifted copies
                        // overlap inside the window cancel out rather than add up.
                        clippedShape.exclusiveOr(sclip);
                    }
                }
            }
        }
        // If the tile ranges are empty, no tile runs and the result is an empty area.
        return clippedShape != null ? clippedShape : new Area();
    }

    @Override
    public List<Line2D> transformLines(Line2D source) {
        final CurvePath sourceCurve = CurvePath.fromLine(source);

        // Both intervals are degenerate so the clipping just has to be done once.
        Collection<CurvePath.IndexedSegment> result;
        if (degenerate) {
            // A null clip result means nothing of the line remains, so no lines are returned.
            CurvePath clipped = sourceCurve.clip(areaCurve, outside);
            if (clipped == null) {
                return Collections.emptyList();
            }
            // The final mapping keeps only each segment's start and end, which is exact only for
            // linear segments; the assertion states that clipping a line produces no curved ones.
            assert !clipped.getFlags().containsAny(Segment.SegmentType.Quadratic, Segment.SegmentType.Cubic);
            result = clipped.getSegments();
        } else {
            final BoundingBox rSource = sourceCurve.copyBounds();
            final RealInterval sourceIntervalU = rSource.getXInterval();
            final RealInterval sourceIntervalV = rSource.getYInterval();

            // A line lying fully inside both intervals needs no tiling and is treated like the
            // degenerate case.
            if (intervalU.containsInterval(sourceIntervalU) && intervalV.containsInterval(sourceIntervalV)) {
                CurvePath clipped = sourceCurve.clip(areaCurve, outside);
                if (clipped == null) {
                    return Collections.emptyList();
                }

                assert !clipped.getFlags().containsAny(Segment.SegmentType.Quadratic, Segment.SegmentType.Cubic);
                result = clipped.getSegments();
            } else {
                result = new LinkedList<>();
                // The window is chosen as in computeArea: the line's own extent on an axis where
                // it fits, otherwise the interval.
                final RealInterval rclipU = intervalU.containsInterval(sourceIntervalU) ? sourceIntervalU : intervalU;
                final RealInterval rclipV = intervalV.containsInterval(sourceIntervalV) ? sourceIntervalV : intervalV;

                final Rectangle2D.Double sqr = new Rectangle2D.Double(
                        rclipU.getStart(), rclipV.getStart(),
                        rclipU.length(), rclipV.length());
                final CurvePath aclip = new CurvePath(sqr);
                int cuStart, cuEnd;
                // A singular window has zero length, and dividing by it would give an infinite or
                // NaN index, so a single tile 0 is used instead.
                if (rclipU.isSingular()) {
                    cuStart = 0;
                    cuEnd = 1;
                } else {
                    cuStart = (int) Math.floor((sourceIntervalU.getStart() - rclipU.getStart()) / rclipU.length());
                    cuEnd = (int) Math.ceil((sourceIntervalU.getEnd() - rclipU.getStart()) / rclipU.length());
                }
                int cvStart, cvEnd;
                if (rclipV.isSingular()) {
                    cvStart = 0;
                    cvEnd = 1;
                } else {
                    cvStart = (int) Math.floor((sourceIntervalV.getStart() - rclipV.getStart()) / rclipV.length());
                    cvEnd = (int) Math.ceil((sourceIntervalV.getEnd() - rclipV.getStart()) / rclipV.length());
                }

                for (int cu = cuStart; cu < cuEnd; ++cu) {
                    for (int cv = cvStart; cv < cvEnd; ++cv) {
                        CurvePath sclip = sourceCurve.transform(Affine2D.translation(
                                -cu * rclipU.length(),
                                -cv * rclipV.length()));
                        // Only with outside set is each shifted copy first cut to the window, and
                        // copies that miss the window are skipped; otherwise the copy goes
                        // straight to the area intersection.
                        if (outside) {
                            sclip = sclip.intersect(aclip);
                            if (sclip == null) {
                                continue;
                            }
                        }
                        // Segments from every tile are collected into one list, in tile order.
                        final CurvePath scclip = sclip.intersect(areaCurve);
                        if (scclip != null) {
                            result.addAll(scclip.getSegments());
                        }
                    }
                }
            }
        }

        final List<Line2D> lines = new ArrayList<>(result.size());
        // Each segment becomes a line from its start to its end; segments no longer than tolerance
        // map to null instead of a line.
        return Lists.mapInto(lines, result, item -> {
            Segment curve = item.getCurve();
            if (Geometries.isNegligible(curve.getStart(), curve.getEnd(), tolerance)) {
                return null;
            }
            return new Line2D.Double(curve.getStart().toPoint2D(), curve.getEnd().toPoint2D());
        }, null);
    }

    @Override
    public BoundingBox getEndpoints() {
        // Bounds are taken from the raw trim curve, not from the clipped area.
        return trimCurve.copyBounds();
    }

    /**
     * Returns the trimming curve.
     *
     * @return trim curve
     */
    public CurvePath getCurve() {
        return trimCurve;
    }

    /**
     * Returns the area curve.
     *
     * @return area curve
     */
    public CurvePath getAreaCurve() {
        return areaCurve;
    }

    @Override
    public List<List<Point3>> tailor(ParametricSurface<?, ?, ?> surface, SampleSettings options) {
        final Bounds3DBuilder controlNet = new Bounds3DBuilder();
        surface.getSurface().asGrid().addTo(controlNet);
        // The refinement distance comes from options applied to the diagonal length of the control
        // net's 3D bounds; subdivide splits spans until their chords are within it.
        final double maxDistance = NumberUtil.sanitize(options.evaluate(controlNet.getSize().length()));
        final Tolerance tolerance = options.getAbsoluteAccuracy();
        // We use this to accelerate boundary calculation.
        final double reducedToleranceU = tolerance.forLength(surface.getUDomain().length());
        // Tolerances scaled to each domain's length decide whether a segment's control box is
        // small enough to skip sampling.
        final double reducedToleranceV = tolerance.forLength(surface.getVDomain().length());

        List<List<Point3>> points = new LinkedList<>();

        // Segments are sampled at twice the larger control point count; for example, a 4 by 6 net
        // gives steps = 12 and dt = 1/12.
        final int steps = Math.max(surface.getSurface().getPointsU(), surface.getSurface().getPointsV()) * 2;
        final double dt = 1 / (double) steps;

        // Points of the current polygon accumulate across segments until a segment tagged Close
        // ends it.
        LinkedList<Point3> dpoints = new LinkedList<>();

        for (CurvePath.IndexedSegment seg : trimCurve.getSegments()) {
            Segment currentSegment = seg.getCurve();

            final PlanePoint start = currentSegment.getStart();
            KnotVector.LinkedKnotNode<Point3> startNode = new KnotVector.LinkedKnotNode<>(0, surface.toPoint3(start));

            final BoundingBox bb = currentSegment.getControlBox();

            final boolean smallU = bb.width() <= reducedToleranceU;
            final boolean smallV = bb.height() <= reducedToleranceV;
            // Only the endpoints are emitted when the control box is within tolerance in both
            // directions, or when the segment is linear and steps is 2, that is, when the larger
            // control point count is 1.
            boolean noSubdiv = smallU && smallV;
            if (!noSubdiv) {
                noSubdiv = steps == 2 && currentSegment.getSegmentType() == Segment.SegmentType.Linear;
            }

            if (noSubdiv) {
                if (dpoints.isEmpty()) {
                    // A segment's start is written only when it opens a polygon; later segments
                    // add just their end.
                    dpoints.add(startNode.value);
                }
                dpoints.add(surface.toPoint3(currentSegment.getEnd()));
            } else {
                KnotVector.LinkedKnotNode<Point3> current = startNode;
                for (int dt_c = 1; dt_c <= steps; ++dt_c) {
                    double u = dt_c * dt;
                    PlanePoint sp = currentSegment.pointAt(u);
                    // The next sample is inserted first, so current has a successor for subdivide
                    // to refine. The loop then moves on to next, so midpoints already inserted are
                    // not visited again.
                    KnotVector.LinkedKnotNode<Point3> next = current.insert(u, surface.toPoint3(sp));

                    subdivide(surface, currentSegment, current, maxDistance);
                    current = next;
                }

                // Fill out.
                if (dpoints.isEmpty()) {
                    // The first segment of a polygon emits its whole list from knot 0; later ones
                    // start after the start node, so the point shared with the previous segment is
                    // not repeated.
                    startNode.emitFrom(dpoints::add);
                } else {
                    assert startNode.getNextNode() != null;
                    startNode.getNextNode().emitFrom(dpoints::add);
                }
            }

            // Conclude polygon and start a new one if needed.
            if (seg.hasTag(SegmentFlag.Close)) {
                // A copy is stored because dpoints is cleared and reused for the next polygon.
                List<Point3> completePolygon = new ArrayList<>(dpoints);
                points.add(completePolygon);
                dpoints.clear();
            }
        }

        // Don't forget to add last polygon.
        if (!dpoints.isEmpty()) {

            List<Point3> completePolygon = new ArrayList<>(dpoints);
            // Copied for the same reason as for closed polygons.
            points.add(completePolygon);
        }

        return points;
    }

    /**
     * Adds subdivisions as needed to generate a shape that will suffice the given request.
     *
     * @param surface  surface
     * @param curve    curve
     * @param startPos starting position
     * @param length   requested accuracy for the surface. 1.0 will add subdivisions until all points are less that 1.0
     *                 distance from each other for example.
     */
    private static void subdivide(ParametricSurface<?, ?, ?> surface, Segment curve, KnotVector.LinkedKnotNode<Point3> startPos, double length) {
        // Skip start pos if no next
        KnotVector.LinkedKnotNode<Point3> endPos = startPos.getNextNode();
        if (endPos == null) {
            // A node without a successor has no span to refine.
            return;
        }

        Point3 a = endPos.value;
        Point3 b = startPos.value;
        Vector3D ba = a.vectorFrom(b);
        if (ba.length() <= length) {
            // A span whose 3D chord is within length is accepted as it is.
            return;
        }

        final double newT = 0.5d * (startPos.knot + endPos.knot);
        // If the midpoint knot equals an endpoint in floating point, the span cannot be split any
        // further and recursion stops.
        if (newT != startPos.knot && newT != endPos.knot) {
            PlanePoint scc = curve.pointAt(newT);

            // Create a point
            Point3 midPoint = surface.toPoint3(scc);
            KnotVector.LinkedKnotNode<Point3> middlePos = startPos.insert(newT, midPoint);

            // (m-b)+(m-a) equals twice the offset of the midpoint from the chord's centre, so
            // refinement stops once that offset is within 2*length; with length 1, a midpoint
            // within 2 units of the centre ends refinement even though the chord is longer than 1.
            Vector3D mba = midPoint.vectorFrom(b).add(midPoint.vectorFrom(a));
            if (mba.length() <= length * 4.0) {
                return;
            }

            // The first half starts at startPos, whose successor is now middlePos, and the second
            // half starts at middlePos.
            subdivide(surface, curve, startPos, length);
            subdivide(surface, curve, middlePos, length);
        }
    }

    @Override
    public SurfaceTailoring transform(Affine2D transform) {
        if (transform.isIdentity()) {
            return this;
        }
        // The new region is built from the transformed clipped area, not from the raw trim curve,
        // and uses RealInterval.EMPTY for both domains.
        return new TrimRegion(Shapes.pathOf(area, transform), RealInterval.EMPTY, RealInterval.EMPTY, outside);
    }

    @Override
    public boolean isTransposed() {
        return outside;
    }

    @Override
    public void writeInnerXml(XmlWriter writer) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String serialization;
        try {
            serialization = ShapeSerializer.writeShape(data, this.trimCurve);
        } catch (IOException e) {
            // The IOException is rethrown unchecked because this method declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }

        // The serializer's returned string is written as an attribute and the stream bytes as
        // base64 text; area, areaCurve, degenerate and tolerance are not written, since the
        // constructor derives them from the shape and the intervals.
        writer.element("shape",
                        "outside", outside,
                        "serialization", serialization)
                .base64Text(data.toByteArray())
                .endElement("shape");
        writer.emptyElement("interval_u", "start", intervalU.getStart(), "end", intervalU.getEnd());
        writer.emptyElement("interval_v", "start", intervalV.getStart(), "end", intervalV.getEnd());
    }
}
