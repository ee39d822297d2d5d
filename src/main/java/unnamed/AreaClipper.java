/*
 * Clips segments, rays, polylines and transformed shapes against a planar region: a polygon placed
 * in space by an orientation transform. Each method first maps its input through the inverse
 * orientation into the polygon's plane, where x and y are tested against the polygon and z is
 * ignored. The kept parts are then rebuilt from the caller's points or mapped back. Results follow
 * the Clippable convention: null when nothing is kept, the shared UNCHANGED constant when nothing
 * is cut, otherwise new fragments. The polygon and its Area and CurvePath forms are built once and
 * shared by transformed copies.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AreaClipper implements Clippable {
    public static final Collection<EndpointPair> NO_SEGMENTS = Collections.emptyList();
    private final Contour boundary;
    /**
     * The polygon as an Area serves rectangle, point and shape tests, and as a CurvePath it serves
     * cutting paths.
     */
    private final Area boundaryArea;
    private final CurvePath boundaryPath;

    /**
     * The orientation maps plane coordinates into the space that clipped objects live in; its
     * inverse, checked non-null at construction, maps them back.
     */
    private final Transform orientation;
    private final Transform inverseOrientation;
    /**
     * Chooses whether the inside or the outside of the polygon is kept; clipSegment compares each
     * midpoint test with it.
     */
    private final boolean keepInside;

    public AreaClipper(Contour polygon, Matrix3x4 orientation) {
        this(polygon, orientation, true);
    }

    public AreaClipper(Contour polygon, Matrix3x4 orientation, boolean keepInside) {
        // At least three vertices are required, and the orientation must be invertible because
        // every clip goes through its inverse.
        if (polygon.vertexCount() < 3)
            throw new IllegalArgumentException(String.format("boundary has only %d vertices!", polygon.vertexCount()));
        this.boundary = polygon;
        this.boundaryArea = new Area(polygon);
        this.boundaryPath = CurvePath.from(polygon);
        this.orientation = orientation;
        Transform inverse = orientation.inverse();
        if (inverse == null) throw new IllegalArgumentException("orientation transformation is not invertable!");
        this.inverseOrientation = inverse;
        this.keepInside = keepInside;
    }

    private AreaClipper(AreaClipper source, Transform onto) {
        this.boundary = source.boundary;
        this.boundaryArea = source.boundaryArea;
        this.boundaryPath = source.boundaryPath;

        // Combines onto with the source orientation; the inverse is recomputed, so a singular onto
        // throws.
        this.orientation = onto.compose(source.orientation);
        Transform inverse = orientation.inverse();
        if (inverse == null) throw new IllegalArgumentException("orientation transformation is not invertable!");
        this.inverseOrientation = inverse;
        this.keepInside = source.keepInside;
    }

    /**
     * Clips a segment against the boundary in the boundary's plane.
     * @param startText start of the segment
     * @param endOfText end of the segment
     * @return UNCHANGED_SEGMENTS if the segment is not clipped, the kept fragments of the segment, or null if it is fully clipped
     */
    @Override
    public Collection<EndpointPair> clipSegment(final Point3 startText, final Point3 endOfText) {
        // Both ends go into plane coordinates, where the segment is (x1, y1) + t * (vx, vy) for t
        // in 0..1.
        final Point3 start = inverseOrientation.transformPoint(startText);
        final Point3 end = inverseOrientation.transformPoint(endOfText);
        final double x1 = start.getX();
        final double y1 = start.getY();
        final double vx = end.getX() - x1;
        final double vy = end.getY() - y1;

        final ShapeGeometry.IntersectionResult ir = new ShapeGeometry.IntersectionResult();
        final LinkedList<Double> tVals = new LinkedList<Double>();
        // Starting from the last vertex makes the first edge examined the closing edge, from the
        // last vertex to the first.
        Point2D last = boundary.lastVertex();
        for (Point2D p : boundary) {
            final ShapeGeometry.IntersectionResult lineIRResult = ShapeGeometry.intersectLinesInto(
                x1, y1, vx, vy,
                last.getX(), last.getY(), p.getX() - last.getX(), p.getY() - last.getY(),
                ir);
            if (lineIRResult != null) {
                final double t = lineIRResult.t;
                // Only crossings strictly inside the segment count, and u in [0, 1) counts a
                // crossing at a shared vertex once, on the edge that starts there.
                if (t > 0 && t < 1 && lineIRResult.u >= 0 && lineIRResult.u < 1) {
                    tVals.add(lineIRResult.t);
                }
            }
            last = p;
        }
        final Collection<EndpointPair> fragments;
        if (tVals.isEmpty()) {
            // No crossing means the whole segment lies on one side, so testing its midpoint
            // decides between keeping it unchanged and dropping it.
            if (boundary.contains(x1 + 0.5 * vx, y1 + 0.5 * vy) == keepInside) fragments = UNCHANGED_SEGMENTS;
            else return null;
        } else {
            // The sorted crossings plus the end value 1 split 0..1 into intervals, and each
            // interval is kept when its midpoint is on the kept side; for example crossings 0.25
            // and 0.75 test the midpoints 0.125, 0.5 and 0.875. Equal t values are skipped by
            // nextT > lastT.
            tVals.sort(Double::compare);
            tVals.addLast(1.0);
            double lastT = 0;
            Vector3D lineVector = endOfText.vectorFrom(startText);
            fragments = new ArrayList<EndpointPair>(tVals.size() - 1);
            while (!tVals.isEmpty()) {
                final double nextT = tVals.removeFirst();
                if (nextT > lastT) {
                    // Fragment ends are taken on the original segment at the same t values rather
                    // than mapped back from the plane.
                    if (boundary.contains(x1 + 0.5 * (nextT + lastT) * vx, y1 + 0.5 * (nextT + lastT) * vy) == keepInside)
                        fragments.add(new EndpointPair(new Point3D(startText.add(lineVector.scaleBy(lastT))), new Point3D(startText.add(lineVector.scaleBy(nextT)))));
                    lastT = nextT;
                }
            }
        }
        return fragments;
    }

    public boolean containsPoint(Point3 world) {
        // Only x and y of the mapped point are tested, so a point's distance from the polygon's
        // plane does not matter.
        Point3 p = inverseOrientation.transformPoint(world);
        return boundary.contains(p.getX(), p.getY());
    }

    @Override
    public Shapes.VisibilityResult clipStatus(Bounds3D modelRegion, Transform modelTransform) {
        if (modelRegion.isValid()) {
            // The model region, taken through the model transform and into plane coordinates, is
            // reduced to its x/y box. A box that misses the polygon's bounds is ClippedAway, one
            // the Area fully contains is Unclipped, and any other overlap is Clipped.
            final Bounds3D box = Geometries.transform(inverseOrientation.compose(modelTransform), modelRegion);
            BoundingBox bb = BoundingBox.of(RealInterval.of(box.getMinX(), box.getMaxX()), RealInterval.of(box.getMinY(), box.getMaxY()));
            if (bb.isValid() && ArcDrawer.intersects(boundary.bounds(), bb)) {
                Rectangle2D r = bb.toRectangle();
                return boundaryArea.contains(r) ? Shapes.VisibilityResult.Unclipped : Shapes.VisibilityResult.Clipped;
            }
        }
        return Shapes.VisibilityResult.ClippedAway;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<PolylineCurve<?>> clipPath(PolylineCurve<?> path) {
        // An empty path keeps nothing, and a one-point path is kept whole or dropped by a point
        // test.
        if (path.isEmpty()) return null;

        if (path.size() == 1) return containsPoint((Point3) path.get(0)) ? UNCHANGED_PATHS : null;

        Bounds3D region = path.toXmlElement();

        if (!region.isValid()) return null;

        switch (clipStatus(region, Transform.IDENTITY)) {
            case ClippedAway:
                return null;
            case Unclipped:
                return UNCHANGED_PATHS;
        }

        // project the path into the boundary plane
        CurvePath lines = CurvePath.fromPolygon(path, inverseOrientation);
        // degenerate projection: only test the first point
        if (lines.isEmpty()) {
            Point3 p = inverseOrientation.transformPoint((Point3) path.get(0));
            return boundaryArea.contains(p.getX(), p.getY()) ? UNCHANGED_PATHS : null;
        }
        // A null result is read as fully clipped, and the very same lines instance as uncut.
        CurvePath clipped = lines.intersect(boundaryPath);
        if (clipped == null) return null;
        if (clipped == lines) return UNCHANGED_PATHS;

        final List<PolylineBuilder> built = new LinkedList<>();
        PolylineBuilder currentPath = null;
        int lastIndex = -1;
        // Each kept piece is a ProjectedSegment that remembers the index of the path segment it
        // came from. A Start tag opens a new polyline with the piece's start vertex, and later
        // pieces append their end vertex. When the indices jump, the original vertices lastIndex+1
        // to segmentIndex-1 are filled in; for example a jump from 2 to 5 adds vertices 3 and 4.
        for (CurvePath.IndexedSegment segment : clipped.getSegments()) {
            ProjectedSegment ps = (ProjectedSegment)segment.getCurve();
            int segmentIndex = ps.getSegmentIndex();
            if (segment.getTags().contains(SegmentFlag.Start)) {
                currentPath = new PolylineBuilder();
                // the first fragment starts with the projected path's first segment: prepend the preceding points
                if (built.isEmpty() && segmentIndex > 0) {
                    ProjectedSegment first = (ProjectedSegment)lines.getFirstSegment().getCurve();
                    if (first.getSegmentIndex() == segmentIndex) {
                        for (int i = 0; i < segmentIndex; i++) {
                            currentPath.addVertex((Point3) path.get(i));
                        }
                    }
                }
                built.add(currentPath);
                currentPath.addVertex(ps.getStartVertex());
            } else {
                assert currentPath != null;
                if (segmentIndex > lastIndex + 1) {
                    for (int i = lastIndex + 1; i < segmentIndex; i++) {
                        currentPath.addVertex((Point3) path.get(i));
                    }
                }
            }
            currentPath.addVertex(ps.getEndVertex());
            lastIndex = segmentIndex;
        }
        if (currentPath == null) return null;
        // append the tail if it continues the last segment
        ProjectedSegment last = (ProjectedSegment)lines.getLastSegment().getCurve();
        int tailIndex = last.getSegmentIndex();
        // pathSize is the number of segments: a closed path has one more, from the last vertex
        // back to the first.
        int pathSize = path.isClosed() ? path.size() : path.size() - 1;
        // The remaining original vertices are appended only when the last kept piece comes from
        // the projected path's last segment and the path's final vertex, in plane coordinates,
        // equals that segment's original start; a closed path then repeats its first vertex.
        if (tailIndex < pathSize && lastIndex == tailIndex
                && Geometries.samePoint(inverseOrientation.transformPoint((Point3) path.get(path.size() - 1)).toPoint2(), last.getOriginalStart())) {
            for (; tailIndex < path.size(); tailIndex++) currentPath.addVertex((Point3) path.get(tailIndex));
            if (path.isClosed()) currentPath.addVertex((Point3) path.get(0));
        }

        final Collection<PolylineCurve<?>> fragments = new LinkedList<>();
        for (PolylineBuilder fragment : built) fragments.add(PolylineCurve.of(fragment, false));
        return fragments;
    }

    @Override
    public TransformedShape<?> clipPrimitive(TransformedShape<?> primitive) {
        Transform uncomposed = primitive.getTransform();
        if (uncomposed.isProjective()) {
            Debug.debug("Prism clipping with perspective transformation!");
        }
        Transform transform = inverseOrientation.compose(uncomposed);
        // v1 and v2 are the shape's x and y axes in plane coordinates, and no is the shape plane's
        // normal there.
        Vector3D v1 = transform.transformVector(Vector3D.X_AXIS);
        Vector3D v2 = transform.transformVector(Vector3D.Y_AXIS);
        Vector3D no = v1.cross(v2);

        // The test is |no.z| < 1e-8 * |no|: the shape plane is edge-on to the polygon's plane and
        // projects to a line, so the 2D approach further down cannot be used.
        if (no.getZ() * no.getZ() < 1e-16 * Geometries.lengthSquared(no)) {
            // the shape's plane is (nearly) perpendicular to the boundary plane
            Bounds3D bounds = primitive.withTransform(transform).getCache();
            if (!bounds.isValid()) return null;
            Point3 p1 = bounds.getMin();
            Point3 p2 = bounds.getMax();
            double deltaZ = p2.getZ() - p1.getZ();
            double z1, z2;
            // The z range is widened by a sixteenth of its depth on each side, or by 1 when it is
            // flat, for example 0..16 becomes -1..17, so the prism built below encloses the shape.
            if (deltaZ == 0) {
                z1 = p1.getZ() - 1.0;
                z2 = p2.getZ() + 1.0;
            } else {
                z1 = p1.getZ() - 1.0 / 16 * deltaZ;
                z2 = p2.getZ() + 1.0 / 16 * deltaZ;
            }

            // rhs is perpendicular to the normal's x/y part and runs along the line where the
            // shape plane meets the polygon's plane, through the shape origin.
            MutableVector2 rhs = new MutableVector2(no.getY(), -no.getX());
            PlanePoint base = transform.transformPoint(Point3.ORIGIN).toPoint2();

            Collection<PlanePoint> crossings = Shapes.lineIntersections(boundaryArea, base.getX(), base.getY(), rhs.getX(), rhs.getY());
            if (crossings.isEmpty()) return null; // completely clipped

            Transform inverse = transform.inverse();
            if (inverse == null) {Debug.debug("Non-invertable transformation %0!", transform);return null;}

            PlanePoint last = null;
            PathBuilder result = Shapes.newPath();
            Point3D rp = new Point3D();

            // Crossings are paired in the order returned, first with second and third with fourth.
            // Each pair becomes a quadrilateral spanning z1..z2, mapped by the inverse back into
            // shape coordinates. An unpaired last crossing adds nothing.
            for (PlanePoint crossing : crossings) {
                if (last == null) last = crossing;
                else {
                    rp.setFrom(last, z1);
                    inverse.transformInPlace(rp);
                    result.moveTo(rp);
                    rp.setFrom(crossing, z1);
                    inverse.transformInPlace(rp);
                    result.lineTo(rp);
                    rp.setFrom(crossing, z2);
                    inverse.transformInPlace(rp);
                    result.lineTo(rp);

                    rp.setFrom(last, z2);
                    inverse.transformInPlace(rp);
                    result.lineTo(rp);
                    result.closePath();
                    last = null;
                }
            }

            if (result.isEmpty()) {
                Debug.debug("Clipping of perpendicular plane only returned 1 intersection point!");
                return null; // completely clipped
            }

            // Filled shapes are cut by Area intersection; outlines go through CurvePath, where
            // getting back the source instance means nothing was cut.
            if (primitive.isFilled()) {
                Area npa = new Area(result);
                npa.intersect(Shapes.toArea.apply(primitive.getShape()));
                return primitive.withShape(npa);
            }

            CurvePath clipper = CurvePath.from(result);
            CurvePath source = CurvePath.from((Shape) primitive.getShape());
            CurvePath clipped = source.intersect(clipper);

            if (clipped == source) {
                return primitive;
            }
            return (clipped == null) ? null : primitive.withShape(clipped);
        }

        // general case: map the shape into the boundary plane
        Affine2D affine = new AffineTransform2(transform.m00(), transform.m01(), transform.m03(),
            transform.m10(), transform.m11(), transform.m13()).inverse();
        // Rows 0 and 1 of the transform map the shape's z = 0 plane onto the polygon's x/y, and
        // the inverse takes the results back. Past the edge-on test no.z, which for the linear
        // part equals m00*m11 - m01*m10, is nonzero, so this branch is not expected to run.
        if (affine == null) {
            Debug.debug("Algorithm failure: should not come here!");
            return primitive;
        }
        if (primitive.isFilled()) {
            Area npa = new Area(Shapes.pathOf(primitive.getShape(), transform));
            // A clone of the mapped area is kept, so that equality after intersecting shows
            // nothing was removed and the primitive is returned as it is.
            Area sourceArea = (Area)npa.clone();
            npa.intersect(boundaryArea);
            if (npa.isEmpty()) return null;
            return sourceArea.equals(npa) ? primitive : primitive.withShape(Shapes.pathOf(npa, affine));
        }
        CurvePath lines = new CurvePath(Shapes.pathOf(primitive.getShape(), transform));

        CurvePath clipped = lines.intersect(boundaryPath);
        if (clipped == lines) return primitive;
        if (clipped == null || clipped.isEmpty()) return null;
        return primitive.withShape(Shapes.pathOf(clipped, affine));
    }

    /**
     * Clips a ray against the boundary in the boundary's plane.
     * @param start start of the ray
     * @param viewVector3D direction of the ray
     * @param fromStart whether to start at the first boundary crossing instead of the ray's start
     * @return UNCHANGED_RAYS if the ray is not clipped, the kept fragments (model space), or null if nothing is kept
     */
    @Override
    public Collection<PointPair> clipRay(Point3 start, Vector3D viewVector3D, boolean fromStart) {
        // 1. transform start + viewVector3D into paper-2D.
        // 2. intersect with path
        // 3. for valid intervals i, compute modelPoint1, modelPoint2 via f(ti)
        // 4. return fragments if there are any
        PlanePoint paperStart2 = inverseOrientation.transformPoint(start).toPoint2();
        // The ray is sampled at start and at start + view, so t values on the plane ray use the
        // same units as view.
        Vector2 rayVector2 = inverseOrientation.transformPoint(start.add(viewVector3D)).toPoint2().vectorFrom(paperStart2);
        if (rayVector2.isZero()) {
            // the ray projects onto a single point
            return boundaryPath.containsPoint(paperStart2) ? UNCHANGED_RAYS : null;
        }

        double[] tValues = boundaryPath.lineIntersections(paperStart2, rayVector2);
        if (tValues.length == 0) return null;

        final Collection<PointPair> result = new LinkedList<PointPair>();
        int i = 0;
        double lastT;
        // With fromStart the first interval begins at the first crossing; otherwise it begins at t
        // = 0, crossings at or before 0 are skipped, and null is returned when none lie ahead. For
        // example crossings -1, 2 and 5 without fromStart test the intervals 0..2 and 2..5 by
        // their midpoints.
        if (fromStart) {
            lastT = tValues[0];
            i = 1;
        } else {
            for (i = 0; i < tValues.length; i++) {
                if (tValues[i] > 0) {
                    break;
                }
            }
            if (i == tValues.length) return null;
            lastT = 0;
        }
        for (; i < tValues.length; i++) {
            final double t = tValues[i];
            // Each interval whose midpoint lies inside the polygon becomes a pair of world points
            // at start + view * t; nothing past the last crossing is emitted.
            if (boundaryPath.containsPoint(paperStart2.add(rayVector2.scaleBy(0.5 * (t + lastT))))) {
                result.add(new PointPair(start.add(viewVector3D.scaleBy(lastT)), start.add(viewVector3D.scaleBy(t))));
            }
            lastT = t;
        }
        return result;
    }

    @Override
    public Clippable transformedBy(Transform onto) {
        // A copy shares the polygon data and changes only the orientation and its inverse.
        return onto.isIdentity() ? this : new AreaClipper(this, onto);
    }

    public Transform getOrientation() {
        return orientation;
    }

    public Transform getInverseOrientation() {
        return inverseOrientation;
    }

    public TransformedShape<?> getBoundary() {
        return new TransformedShape<>(boundary, orientation);
    }

    private static final Tolerance TOLERANCE = new Tolerance(0.001, false);
}
