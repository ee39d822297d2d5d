/*
 * Collects the outlines of drawn geometry as straight segments in a PathCollector, which is built
 * from the given flatness, scale and reduce factor. Lines add one segment each. Polylines add one
 * segment per pair of neighbouring points, plus a closing segment when the polyline is closed.
 * Shapes are walked with a Java2D PathIterator, and each point is mapped by the shape's transform
 * in the z = 0 plane. Markers are drawn as their bounds shape. Edges and text add nothing, and
 * classify reports every bounds as clipped away.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;

import unnamed.Bounds3D;
import unnamed.Shapes;
import unnamed.Shapes.VisibilityResult;
import unnamed.PolylineCurve;
import unnamed.PathCollector;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * A {@link RenderTarget} that collects the outlines of segments, polylines, shapes and markers
 * as segments in a {@link PathCollector}. Edges and text are ignored.
 * <p>
 * This is a {@code RenderTarget} without a delegate.
 */

public class PathStrokeRenderer implements RenderTarget {

	private final PathCollector path;
	/**
	 * Scratch buffer filled by PathIterator.currentSegment; six slots hold the three points of a
	 * cubic segment.
	 */
	private final double[] coords = new double[6];

	public PathStrokeRenderer(final double flatness, final double scale, final int reduceFactor) {
		path = new PathCollector(flatness, scale, reduceFactor);
	}

	public PathCollector getPath() {
		return path;
	}

	@Override
	public void drawLine(final Point3 start, final Point3 end, final Color color, final double weight) {
		path.addSegment(start, end);
	}

	@Override
	public void drawPoints(final PolylineCurve<?> poly, final Color color, final double weight) {
		if (poly.isEmpty()) {
			return;
		}
		final int count = poly.size();
		final boolean closed = poly.isClosed();
		// For a closed polyline the walk starts at the last point, so the first segment closes the
		// loop. With points p0, p1, p2, a closed polyline gives (p2,p0), (p0,p1), (p1,p2), while
		// an open one gives only (p0,p1), (p1,p2). A single open point adds nothing.
		Point3 old = closed ? poly.get(count - 1) : poly.get(0);
		for (int i = closed ? 0 : 1; i < count; i++) {
			final Point3 cur = poly.get(i);
			path.addSegment(old, cur);
			old = cur;
		}
	}

	@Override
	public void drawEdge(final Point3 start, final Vector3D direction, final boolean finite, final Color color, final double weight) {
	}

	@Override
	public void drawShape(final TransformedShape<?> shape, final Color color, final double weight) {
		final Transform transform = shape.getTransform();
		final Shape s = shape.getShape();
		// last keeps the start of the current subpath for SEG_CLOSE, old keeps the end of the
		// previous segment, and cur is the point being added.
		final Point3D last = new Point3D();
		final Point3D old = new Point3D();
		final Point3D cur = new Point3D();
		final PathIterator pi = s.getPathIterator(null);
		while (!pi.isDone()) {
			switch (pi.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					last.set(coords[0], coords[1], 0);
					transform.apply(last);
					old.set(last);
					break;

				// Cubic and quadratic curves are not flattened. Each curve adds one segment
				// straight to its end point.
				case PathIterator.SEG_CUBICTO:
					// For a cubic, coords[4] and coords[5] hold the end point; the two control
					// points are not used.
					cur.set(coords[4], coords[5], 0);
					transform.apply(cur);
					path.addSegment(old, cur);
					old.set(cur);
					break;
				case PathIterator.SEG_QUADTO:
					// For a quadratic, coords[2] and coords[3] hold the end point.
					cur.set(coords[2], coords[3], 0);
					transform.apply(cur);
					path.addSegment(old, cur);
					old.set(cur);
					break;

				case PathIterator.SEG_LINETO:
					cur.set(coords[0], coords[1], 0);
					transform.apply(cur);
					path.addSegment(old, cur);
					old.set(cur);
					break;

				case PathIterator.SEG_CLOSE:
					// The closing segment runs back to the transformed start of the subpath.
					path.addSegment(old, last);
					break;
			}
			pi.next();
		}
	}

	@Override
	public void draw(final ShapeGeometry marker) {
		// Color and weight are passed only to satisfy the signature; drawShape here does not read
		// them.
		drawShape(marker.getBounds(), Color.BLACK, Double.NEGATIVE_INFINITY);
	}

	@Override
	public boolean canDrawText() {
		return false;
	}

	@Override
	public void drawText(final String text, final Transform transform, final Bounds3D attributes) {
		// text is ignored
	}

	@Override
	public VisibilityResult classify(final Bounds3D bounds, final Transform transform) {
		return Shapes.CLIPPED_AWAY;
	}

	@Override
	public Transform getDefaultTransform() {
		// No additional transformation -> Identity
		return Transform.IDENTITY;
	}

	@Override
	public Length getMeasure() {
		// No measured information
		return null;
	}

}
