/*
 * Adapts render target calls to a glyph target, passing along a fixed transform. Lines, polylines
 * and markers are forwarded with the transform as an extra argument. Shapes are rewrapped with the
 * transform, and the points and directions of edges are transformed before forwarding. Text is
 * dropped. Visibility is decided by asking the target whether the transformed bounds fit.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;

import unnamed.Bounds3D;
import unnamed.Shapes;
import unnamed.Shapes.VisibilityResult;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Render target that forwards all rendering operations to a fixed target,
 * handing over its own transformation.
 */

public class DelegatingRenderer implements RenderTarget {

	private final GlyphTarget target;
	private final Transform transform;
	private final Length measure;

	public DelegatingRenderer(final GlyphTarget target, final Transform transform) {
		this(target, transform, null);
	}

	public DelegatingRenderer(final GlyphTarget target, final Transform transform, final Length measure) {
		this.target = target;
		this.transform = transform;
		this.measure = measure;
	}

	@Override
	public void drawLine(final Point3 start, final Point3 end, final Color color, final double weight) {
		// The points are passed untransformed together with the transform, leaving the mapping to
		// the target.
		target.drawLine(start, end, transform, color, weight);
	}

	@Override
	public void drawPoints(final PolylineCurve<?> path, final Color color, final double weight) {
		target.drawShape(path, transform, color, weight);
	}

	@Override
	public void drawEdge(final Point3 point, final Vector3D vector, final boolean finite, final Color color, final double weight) {
		// transformVector is used for the direction so it is mapped without the translation part
		// of the transform.
		target.drawBox(transform.transform(point), transform.transformVector(vector), finite, color, weight);
	}

	@Override
	public void drawShape(final TransformedShape<?> shape, final Color color, final double weight) {
		target.drawPath(shape.withTransform(transform), color, weight);
	}

	@Override
	public void draw(final ShapeGeometry marker) {
		target.drawGlyphs(marker, transform);
	}

	@Override
	public boolean canDrawText() {
		return false;
	}

	@Override
	public void drawText(final String text, final Transform transform, final Bounds3D attributes) {
		// text is not forwarded
	}

	@Override
	public VisibilityResult classify(final Bounds3D bounds, final Transform other) {
		// Only two verdicts are possible here: bounds the target contains are unclipped, and all
		// others are clipped away, never partly clipped.
		return target.containsBounds(transform.concatenate(other), bounds) ? Shapes.UNCLIPPED : Shapes.CLIPPED_AWAY;
	}

	@Override
	public Transform getDefaultTransform() {
		return transform;
	}

	@Override
	public Length getMeasure() {
		return measure;
	}
}
