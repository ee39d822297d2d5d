/*
 * Draws nothing; instead each primitive is tested against a fixed rectangle, and a hit flag is set
 * when the primitive touches it, staying set until reset. Only X and Y are used, and colors and
 * widths are ignored, so stroke widths never enlarge the tested area. Visibility classification
 * comes from the rectangle via Shapes.clipStateOf, and text is never drawn.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.MutablePoint;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.ShapeGeometry;
import unnamed.SubPath;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class RectangleHitTester implements RenderTarget {
    private final Rectangle2D bounds;
    /**
     * Flattening tolerance for curves is 5% of the rectangle's diagonal: a 30 by 40 rectangle has
     * diagonal 50, so curves are approximated to within 2.5 units, and an empty rectangle gives 0.
     */
    private final double tolerance;

    private boolean hit = false;

    public RectangleHitTester(Rectangle2D bounds) {
        this.bounds = bounds;
        tolerance = 0.05 * Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    @Override
    public void drawLine(Point3 from, Point3 to, Color color, double minWidth) {
        // Z coordinates are dropped, and the segment counts if it intersects the rectangle.
        if (new Line2D.Double(from.getX(), from.getY(), to.getX(), to.getY()).intersects(bounds)) {
            hit = true;
        }
    }

    @Override
    public void drawPoints(PolylineCurve<?> path, Color color, double minWidth) {
        // The polyline is rebuilt as a 2D subpath, keeping its closed flag for crossesRectangle.
        SubPath subPath = Shapes.newPolygon(path.size());
        for (Point3 p : path) {
            subPath.addPoint(p);
        }
        subPath.setClosed(path.isClosed());
        if (subPath.crossesRectangle(bounds)) {
            hit = true;
        }
    }

    @Override
    public void drawEdge(Point3 point, Vector3D direction, boolean ray, Color color, double minWidth) {
        // A non-null clipped segment means the edge, or the ray when ray is set, reaches the
        // rectangle.
        if (Shapes.clipSegment(point, direction, ray, bounds) != null) {
            hit = true;
        }
    }

    @Override
    public void drawShape(TransformedShape<?> shape, Color color, double minWidth) {
        Shape s = shape.toPath();
        // Filled shapes are tested as areas, so a rectangle lying wholly inside a filled shape
        // counts as a hit.
        if (shape.isFilled()) {
            if (s.intersects(bounds)) {
                hit = true;
            }
        } else {
            // Unfilled shapes are tested only along their outline, so a rectangle lying
            // wholly inside them is not a hit; the bounds check skips flattening when the shape is
            // far away.
            if (Shapes.overlaps(s.getBounds2D(), bounds)) {
                MutablePoint first = new MutablePoint();
                MutablePoint point = new MutablePoint();

                double[] coords = new double[2];
                // A flattening iterator yields only move, line and close segments, so curves are
                // tested through their straight approximations.
                PathIterator it = s.getPathIterator(null, tolerance);
                while(!it.isDone()) {
                    int type = it.currentSegment(coords);
                    switch (type) {
                        // Starts a subpath; first is kept for testing the closing edge.
                        case PathIterator.SEG_MOVETO:
                            first.set(coords[0], coords[1]);
                            point.set(coords[0], coords[1]);
                            break;
                        case PathIterator.SEG_LINETO:
                            // Tests the segment from the previous point; the first hit ends the
                            // search.
                            if (ShapeGeometry.lineIntersectsRect(point.x, point.y, coords[0], coords[1], bounds)) {
                                hit = true;
                                return;
                            }
                            point.set(coords[0], coords[1]);
                            break;
                        case PathIterator.SEG_CLOSE:
                            // Tests the closing edge back to the start of the subpath.
                            if (ShapeGeometry.lineIntersectsRect(point.x, point.y, first.x, first.y, bounds)) {
                                hit = true;
                                return;
                            }
                            break;
                    }
                    it.next();
                }
            }
        }
    }

    @Override
    public void draw(de.torrino.ac.model.standard.spatial.ShapeGeometry m) {
        // Only the marker's bounds shape is tested; color and width are ignored, as everywhere
        // else here.
        drawShape(m.getBounds(), Color.black, Double.NEGATIVE_INFINITY);
    }

    @Override
    public Length getMeasure() {
        return null;
    }

    @Override
    public boolean canDrawText() {
        return false;
    }

    @Override
    public void drawText(String text, Transform transform, Bounds3D attributes) {
    }

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attributes, Transform formatToApply) {
        // Depends only on the rectangle and the arguments, never on the hit flag.
        return Shapes.clipStateOf(bounds, formatToApply, attributes);
    }

    public boolean isHit() {
        return hit;
    }

    public void reset() {
        hit = false;
    }

    @Override
    public Transform getDefaultTransform() {
        return Transform.IDENTITY;
    }
}
