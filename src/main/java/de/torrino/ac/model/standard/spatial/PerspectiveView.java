/*
 * Projects and clips 3D geometry for a perspective camera. recalculate builds two pieces from the
 * view angle, reference distance and front clip: a drawing transform that scales, rotates and
 * applies the pivot, and a 4x4 perspective matrix whose bottom row copies -z into w;
 * getViewTransform combines them. Clipping runs in the space produced by the drawing transform,
 * against four side planes, a far plane at farLimit and, when clipNear is set, a near plane at z =
 * -1. clipSegment and clipHomogeneous trim single segments, while the static clipAgainst passes,
 * chained by Clipper, cut whole polygons. paintShape uses visibility to choose between drawing
 * directly, clipping, or dropping a shape.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MutableHomogeneousPoint4D;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.Matrix4;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.TransformedShape;
import unnamed.Shapes;
import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.PolylineBuilder;
import unnamed.Contours;
import unnamed.PolylineCurve;
import unnamed.SubPath;

/**
 * Perspective view which clips against its view frustum.
 */
public class PerspectiveView extends ViewPainter {

    public static final double RADIANS_45 = Math.toRadians(45);

    /**
     * Full opening angle in radians; recalculate uses the cotangent of half of it as the zoom
     * factor, and getViewWidth uses the tangent of half of it.
     */
    private double angle = RADIANS_45;
    /**
     * The initial value is replaced by the recalculate call that every constructor makes.
     */
    private Matrix4 perspective = new Matrix4();

    /**
     * Clip the specified polygons against the side plane x + z = 0.
     * Contours which are completely outside are removed.
     *
     * @param polygons The polygons to clip.
     * @return The valid clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstXZ(List<List<ClipVertex>> polygons) {
        // range is reused for every edge and reset before each clipAxis call; crossings gathers
        // entry and exit points of all contours so that applyCrossings can rebuild them in a
        // single step.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        // An explicit iterator lets dropped contours be removed in place, so the caller's list is
        // changed as well as returned.
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            // The crossing count before this contour, used afterwards to tell whether this contour
            // added any.
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                // Edges run from the last vertex to the first and then onwards, so index always
                // names the start vertex p1, and a crossing's position index + t is a fractional
                // vertex index along the contour.
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dx = p.point.x - p1.point.x;
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    // The arguments are the negated change of x + z along the edge and its value
                    // at p1; x + z is zero at t = -(x1 + z1) / (dx + dz), e.g. from (x=-2, z=0) to
                    // (x=2, z=0) at t = 0.5.
                    if (clipAxis(-dx - dz, p1.point.x + p1.point.z, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    // After the closing edge, the modulo takes index from size - 1 back to 0, in
                    // step with p1.
                    index = (index + 1) % contour.size();
                }
            }
            // A contour is dropped only when some edge lay fully outside and no edge crossed the
            // plane; a contour with no outside edge is kept as it is.
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        // With no crossings, no remaining contour needs cutting, so applyCrossings is skipped.
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


    /**
     * Clip the specified polygons against the side plane -x + z = 0.
     * Contours which are completely outside are removed.
     *
     * @param polygons The polygons to clip.
     * @return The valid clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstMinusXZ(List<List<ClipVertex>> polygons) {
        // Same walk as clipAgainstXZ, with the plane function -x + z: clipAxis gets its negated
        // change dx - dz and its start value -x1 + z1.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dx = p.point.x - p1.point.x;
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    if (clipAxis(dx - dz, -p1.point.x + p1.point.z, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    index = (index + 1) % contour.size();
                }
            }
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


    /**
     * Clip the specified polygons against the side plane -y + z = 0.
     * Contours which are completely outside are removed.
     *
     * @param polygons The polygons to clip.
     * @return The valid clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstYZ(List<List<ClipVertex>> polygons) {
        // Same walk, with the plane function -y + z, whose negated change along the edge is dy -
        // dz.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dy = p.point.y - p1.point.y;
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    if (clipAxis(dy - dz, -p1.point.y + p1.point.z, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    index = (index + 1) % contour.size();
                }
            }
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


    /**
     * Clip the specified polygons against the side plane y + z = 0.
     * Contours which are completely outside are removed.
     *
     * @param polygons The polygons to clip.
     * @return The valid clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstMinusYZ(List<List<ClipVertex>> polygons) {
        // Same walk, with the plane function y + z, whose negated change along the edge is -dy -
        // dz.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dy = p.point.y - p1.point.y;
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    if (clipAxis(-dy - dz, p1.point.y + p1.point.z, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    index = (index + 1) % contour.size();
                }
            }
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    /**
     * Clips all polygons against the Z=const plane.
     *
     * @param polygons The polygons to clip.
     * @param level The position of the clipping plane.
     * @return The clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstZLevel(List<List<ClipVertex>> polygons, double level) {
        // Same walk, with the plane function z - level, which does not depend on x or y.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    // For level = 100 and an edge from z = 90 to z = 110, z - level goes from -10
                    // to 10 and is zero at t = 0.5.
                    if (clipAxis(-dz, p1.point.z - level, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    index = (index + 1) % contour.size();
                }
            }
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


    /**
     * Clips all polygons against the near plane z = -1.
     *
     * @param polygons The polygons to clip.
     * @return The clipped polygons.
     */
    protected static List<List<ClipVertex>> clipAgainstZ(List<List<ClipVertex>> polygons) {
        // Same walk, with the function -z - 1, which is zero at z = -1; its change is -dz, so dz
        // is passed as the negated change.
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> pathsIt = polygons.iterator(); pathsIt.hasNext(); ) {
            final List<ClipVertex> contour = pathsIt.next();
            boolean contourTrimmed = false;
            final int xzCrossingsBefore = crossings.size();
            if (!contour.isEmpty()) {
                int index = contour.size() - 1;
                ClipVertex p1 = contour.get(index);
                for (ClipVertex p : contour) {
                    double dz = p.point.z - p1.point.z;
                    range.reset();
                    // For an edge from z = 0 to z = -2, -z - 1 goes from -1 to 1 and is zero at t
                    // = 0.5, the point z = -1.
                    if (clipAxis(dz, -p1.point.z - 1, range)) {
                        // Segment is at least partly inside.
                        if (range.tMin > 0.0) {
                            // Entering point.
                            crossings.add(new Crossing(contour, index + range.tMin, true,
                                    ClipVertex.interpolate(p1, p, range.tMin)));
                        } else if (range.tMax < 1.0) {
                            // Exit point.
                            crossings.add(new Crossing(contour, index + range.tMax, false,
                                    ClipVertex.interpolate(p1, p, range.tMax)));
                        }
                    } else {
                        // Segment completely out of range.
                        contourTrimmed = true;
                    }
                    p1 = p;
                    index = (index + 1) % contour.size();
                }
            }
            if (contourTrimmed && crossings.size() == xzCrossingsBefore) {
                // Nothing of this contour remains.
                pathsIt.remove();
            }
        }
        if (!crossings.isEmpty()) {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


    /**
     * Both public constructors store the angle after the superclass constructor and then rebuild
     * the matrices, because recalculate reads angle.
     */
    public PerspectiveView(RenderTarget paper, Rectangle2D viewRect, Transform pivot, double angle) {
        super(paper, viewRect, pivot);
        this.angle = angle;
        recalculate();
    }

    public PerspectiveView(Rectangle2D viewRect, Transform pivot, double angle) {
        super(viewRect, pivot);
        this.angle = angle;
        recalculate();
    }

    /**
     * Copies angle and matrix from another view for a new target; recalculate then rebuilds
     * perspective from the copied state.
     */
    protected PerspectiveView(PerspectiveView viewPort, RenderTarget paper) {
        super(viewPort, paper);
        this.angle = viewPort.angle;
        this.perspective = new Matrix4(viewPort.perspective);
        recalculate();
    }

    /**
     * Only the perspective matrix; getViewTransform combines it with the drawing transform.
     */
    @Override
    protected Transform projectionTransform() {
        return perspective;
    }

    @Override
    protected void recalculate() {
        super.recalculate();

        // Create perspective matrix
        final double viewPortAspect = viewRect.getHeight() / viewRect.getWidth();

        // cot(angle / 2): for 45 degrees c = tan(67.5°) ≈ 2.414, so a wider angle gives a smaller
        // c and shrinks the scene.
        final double c = Math.tan(0.5 * (Math.PI - angle));
        final double l = getReferenceDistance();
        // depth is zero when getFrontClip() equals the focal length, which would make f1 and f0
        // divide by zero.
        final double depth = getFrontClip() - l;
        // With front clip 2 and reference distance 10: depth = -8, f1 = 12 / -8 = -1.5 and f0 = 40
        // / -8 = -5.
        final double f1 = (getFrontClip() + l) / depth;
        final double f0 = (2.0 * getFrontClip() * l) / depth;

        // The drawing scaling below divides y by the same aspect, so the two cancel and x and y
        // both end up with the factor scale * c / l; flipping negates y to mirror the vertical
        // axis.
        double sy = scale * viewPortAspect;
        if (isFlipped()) {
            sy = -sy;
        }
        // The last row makes w = -z, so the later division by w scales x and y by 1 / -z, and
        // points farther out along -z move toward the center.
        this.perspective =
                new Matrix4(
                        scale, 0.0, 0.0, 0.0,
                        0.0, sy, 0.0, 0.0,
                        0.0, 0.0, f1, f0,
                        0.0, 0.0, -1.0, 0.0
                );

        // Move origin to the viewPort center
        perspective.multiplyBy(Geometries.translation(viewRect.getX() + 0.5 * viewRect.getWidth(),
                viewRect.getY() + 0.5 * viewRect.getHeight(),
                0.0));

        // Scale according to the view angle, then apply view, origin and pivot
        Transform viewTransform = Geometries.rotation(rotation);
        // z is divided by l, so a point at the reference distance ends up at depth magnitude 1; x
        // is scaled by c / l, about 0.2414 for a 45 degree angle and l = 10.
        setDrawing(Geometries.scaling(1.0 * c / l, 1.0 * c / (l * viewPortAspect), 1.0 / l)
                .compose(viewTransform.asMatrix())
                .compose(transform));
        Debug.trace(getViewTransform());
    }

    @Override
    protected boolean clipSegment(Point3D p1, Point3D p2) {
        // The six plane tests share one range, reset here, so the final tMin and tMax bound the
        // part of p1 + t·(p2 - p1) that passes every plane.
        double dx = p2.x - p1.x;
        double dz = p2.z - p1.z;
        range.reset();
        // dy is computed only after both x side tests pass; any failing test ends the chain with
        // false and leaves both points untouched.
        if (clipAxis(-dx - dz, p1.x + p1.z, range)
                && clipAxis(dx - dz, -p1.x + p1.z, range)) {
            double dy = p2.y - p1.y;
            if (clipAxis(dy - dz, -p1.y + p1.z, range)
                    && clipAxis(-dy - dz, p1.y + p1.z, range)
                    && clipAxis(-dz, p1.z - farLimit, range)
                    && (!clipNear || clipAxis(dz, -p1.z - 1, range))) {
                // p2 is trimmed first because its new position is computed from the original p1.
                // With p1 = (0,0,0), p2 = (4,0,0), tMin = 0.25 and tMax = 0.75, p2 becomes (3,0,0)
                // and then p1 becomes (1,0,0).
                if (range.tMax < 1.0) {
                    p2.x = p1.x + range.tMax * dx;
                    p2.y = p1.y + range.tMax * dy;
                    p2.z = p1.z + range.tMax * dz;
                }
                if (range.tMin > 0.0) {
                    // Trim the start.
                    p1.x += range.tMin * dx;
                    p1.y += range.tMin * dy;
                    p1.z += range.tMin * dz;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    protected ClipResult clipHomogeneous(MutableHomogeneousPoint4D p1, MutableHomogeneousPoint4D p2, boolean needsCrossing) {
        // Unlike clipSegment, p2's components serve directly as the change terms while p1 supplies
        // the start values; range is reset with needsCrossing, and the homogeneous tests follow
        // the same plane order.
        double dx = p2.x;
        double dz = p2.z;
        range.reset(needsCrossing);
        if (clipAxisHomog(-dx - dz, p1.x + p1.z, range)
                && clipAxisHomog(dx - dz, -p1.x + p1.z, range)) {
            double dy = p2.y;
            if (clipAxisHomog(dy - dz, -p1.y + p1.z, range)
                    && clipAxisHomog(-dy - dz, p1.y + p1.z, range)
                    && clipAxisHomog(-dz, p1.z - farLimit, range)
                    && (!clipNear || clipAxisHomog(dz, -p1.z - 1, range))) {
                // Every plane passed; computeSegment builds the result from the two points after
                // the range tests.
                return computeSegment(p1, p2);
            }
        }
        return ClipResult.ClippedAway;
    }

    @Override
    protected boolean paintShape(TransformedShape<?> shape, Color color, double lineWidth) {
        // With clipping ignored, the shape goes straight to the target under the full view
        // transform, with no visibility test.
        if (isIgnoreClip()) {
            target.drawShape(shape.withTransform(getViewTransform()), color, lineWidth);
            return true;
        } else {
            // The box comes from the shape's 2D bounds; visibility moves it through the shape's
            // own transform.
            Bounds3D bounds = new Bounds3DBuilder(shape.getShape().getBounds2D());
            final Shapes.VisibilityResult visibilityResult = visibility(bounds, shape.getTransform());
            switch (visibilityResult) {
                case Unclipped:
                    target.drawShape(shape.withTransform(getViewTransform()), color, lineWidth);
                    return true;

                case Clipped:
                    // Filled shapes go through drawCached; if that fails, the case breaks out
                    // and false is returned.
                    if (shape.isFilled()) {
                        if (drawCached(shape, color, lineWidth)) {
                            return true;
                        }
                    } else {
                        // shapes that can not be cached are compiled into polylines and then drawn
                        SubPath[] contours = Contours.flatten(shape.getShape());
                        // An empty flattening falls through to the break, so false is returned.
                        if (contours.length > 0) {
                            Transform trafo = shape.getTransform();
                            for (SubPath contour : contours) {
                                // Draw each contour as a polyline
                                PolylineBuilder pathBuilder = new PolylineBuilder(contour.pointCount(), contour.isClosed());
                                for (Point2D p : contour) {
                                    // Contour points lie in the shape's plane at z = 0 and are
                                    // moved into 3D by the shape transform before the polyline
                                    // reaches paintPolyline.
                                    Point3D t = new Point3D(p.getX(), p.getY(), 0);
                                    trafo.transform(t);
                                    pathBuilder.add(t);
                                }
                                paintPolyline(PolylineCurve.of(pathBuilder, pathBuilder.isClosed()), color, lineWidth);
                            }
                            // true is returned once every contour has been passed to
                            // paintPolyline.
                            return true;
                        }
                    }
                    break;

                case ClippedAway:
                    // Dropped shapes are only logged; false tells the caller that nothing was
                    // drawn.
                    Debug.message("Clipped away: %0", shape.getCache());
                    break;
            }
        }

        return false;
    }

    @Override
    protected TransformedShape<?> clipShape(TransformedShape<?> shape, Transform trafo) {
        // Clipper takes the shape's polygons and runs every active plane over them; the survivors
        // are then transformed by trafo.
        Clipper clipper = new Clipper(shape).applyClips();
        // Null means all polygons were clipped away.
        return clipper.hasPolygons() ? clipper.transformed(trafo) : null;
    }

    @Override
    public Shapes.VisibilityResult visibility(Bounds3D bounds, Transform trafo) {
        // An invalid box has nothing to show, so it is reported as clipped away before any other
        // test.
        if (!bounds.isValid()) {
            return Shapes.CLIPPED_AWAY;
        }
        if (isIgnoreClip()) {
            return Shapes.UNCLIPPED;
        }

        // Project trafo onto our view transform
        Transform t = getDrawing().compose(trafo);

        // Transform bounds into their final space (view space).
        Bounds3D transform = Geometries.transformBounds(t, bounds);

        // Only these two corners of the view-space box are compared with the planes.
        final Point3 min = transform.getMin();
        final Point3 max = transform.getMax();

        // threshold is the largest z and thresholdh the smallest; each side test compares an x or
        // y extreme with one of them.
        final double threshold = max.getZ();
        final double thresholdh = min.getZ();

        // Completely outside of one of the frustum planes
        if (max.getX() < thresholdh || -min.getX() < thresholdh
                || max.getY() < thresholdh || -min.getY() < thresholdh
                || (thresholdh > farLimit && (!clipNear || threshold < -1))) {
            // For example, a box with x in [-5, -3] and z in [-2, -1] has its largest x, -3, below
            // its smallest z, -2, so it is clipped away.
            return Shapes.CLIPPED_AWAY;
        }

        // Passing the box tests is not enough: the inherited clipTest on the untransformed bounds
        // can still reject the box or stop it from counting as unclipped.
        switch (clipTest(bounds, trafo)) {
            case Unclipped:
                // Full containment uses the opposite extremes: x in [-1, 1] with z in [-5, -3]
                // gives -1 >= -3 on both x sides.
                if (min.getX() >= threshold && -max.getX() >= threshold
                        && min.getY() >= threshold && -max.getY() >= threshold
                        && threshold <= farLimit && (!clipNear || thresholdh >= -1)) {
                    return Shapes.UNCLIPPED;
                }
                // A failed containment test, like any clipTest result without its own case, falls
                // through to the partly visible answer.
                break;
            case ClippedAway:
                return Shapes.CLIPPED_AWAY;
        }

        // Partly visible
        return Shapes.CLIPPED;
    }

    @Override
    public Transform getViewTransform() {
        // visibility uses only the drawing part, so its plane tests run in the space before this
        // perspective matrix is applied.
        return perspective.compose(getDrawing());
    }

    @Override
    public double getViewWidth() {
        // 2 · d · tan(angle / 2); a 45 degree angle at view distance 10 gives about 8.28.
        return 2 * getViewDistance() * Math.tan(0.5 * angle);
    }

    @Override
    public PerspectiveView withTarget(RenderTarget context) {
        // The copy constructor rebuilds the matrices for the new target.
        return new PerspectiveView(this, context);
    }

    /**
     * Inner class, so it can read this view's farLimit and clipNear while running the static plane
     * passes over its polygons.
     */
    private class Clipper extends ClipPass {
        public Clipper(TransformedShape<?> drawn) {
            super(drawn);
        }

        /**
         * Apply all clipping planes to the polygons.
         *
         * @return <code>this</code>.
         */
        public Clipper applyClips() {
            // Null polygons mean there is nothing to clip, so the clipper is returned unchanged.
            if (polygons == null) {
                return this;
            }

            // Side planes
            polygons = clipAgainstXZ(polygons);
            // Each pass gets the previous pass's output, so later planes see only what earlier
            // ones kept; the order side, far, near matches clipSegment.
            polygons = clipAgainstMinusXZ(polygons);
            polygons = clipAgainstYZ(polygons);
            polygons = clipAgainstMinusYZ(polygons);

            // Far plane
            polygons = clipAgainstZLevel(polygons, farLimit);

            // The near plane is applied only when near clipping is on, matching the clipNear tests
            // in clipSegment and clipEdge.
            if (clipNear) {
                // Near plane
                polygons = clipAgainstZ(polygons);
            }
            return this;
        }
    }

}
