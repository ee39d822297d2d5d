/*
 * Keeps an ordered list of 3D points in a polyline builder and draws, measures, transforms and
 * extrudes them as a leaf element. Points are appended through addPoint. reset marks the list as
 * closed rather than clearing it, and that flag changes both the count returned by measure and
 * whether the extruded top copy is closed. Drawing resolves color, layer and line weight from the
 * draw parameters and passes all points to the painter as one curve.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;

import java.awt.Color;

import unnamed.PolylineCurve;
import unnamed.PolylineBuilder;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A leaf node holding a sequence of points.
 */
public class PointNode extends AbstractLeafModel implements SpatialPrimitive {
	protected double spacing = -1;
	protected PolylineBuilder points;

	/** Constructor */
	public PointNode() {
		this(16);
	}

	/**
	 * Constructor
	 * @param expectedCount expected number of points
	 */
	public PointNode(final int expectedCount) {
		super();
		// A non-positive expected count falls back to 16, so new PointNode(0) starts with room for
		// 16 points.
		this.points = new PolylineBuilder(expectedCount <= 0 ? 16 : expectedCount);
	}

	@Override
	public void draw(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		this.drawPoints(context, painter, drawParams);
	}

	private void drawPoints(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		if (!this.resolveVisibility(context.getVisibilityRule(), context, drawParams.getLayer()).isVisible()) return;

		// An empty list draws nothing, so no color or weight is resolved for it.
		if (!this.points.isEmpty()) {
			final AciColor aciColor = drawParams.resolveColorWith(context.getVisibilityRule(), this);
			final DbRecord cadElement = drawParams.resolveLayer(this);
			final short weight = drawParams.resolveLineWeight(this);
			final Color color = context.getColor(aciColor, cadElement);
			// The resolved line weight is scaled against the painter's own measure before it is
			// used as the point size.
			final double lineWeight = context.getScaledValue(weight, painter.getMeasure());
			painter.drawPoints(PolylineCurve.of(this.points, this.points.isClosed()), color, lineWeight);
		}
	}

	@Override
	public void drawTagged(final ModelContext context, final Painter painter,
								 final DrawParamsHolder drawParams, final DrawStateInfo drawState)
	{
		final Object key = this.getExtra();
		if (key != null) drawState.accept(key);
		try {
			this.drawPoints(context, painter, drawParams);
		} finally {
			if (key != null) drawState.reject(key);
		}
	}

	@Override
	public boolean isVisible(final ModelContext context, DbRecord cadElement) {
		if (!this.resolveVisibility(context.getVisibilityRule(), context, cadElement).isVisible()) return false;
		return !this.points.isEmpty();
	}

	@Override
	public boolean addPoint(Point3 point) {
		return this.addPoint(point.getX(), point.getY(), point.getZ());
	}

	@Override
	public boolean addPoint(double x, double y, double z) {
		// Each call appends a new point, duplicates included, and always reports success.
		this.points.addVertex(new Point3D(x, y, z));
		return true;
	}

	@Override
	public void reset() {
		// marks the points as closed
		this.points.setClosed(true);
	}

	@Override
	public int measure(final ModelContext context, final Sink3D collector, final Transform transform, DbRecord cadElement, final Iterables<LoadOption> loadOptions) {
		if (loadOptions.contains(LoadOption.IncludeInvisibleLayers) || this.resolveVisibility(context.getVisibilityRule(), context, cadElement).isVisible()) {
			// Each point is transformed on the way into the collector; the stored points are left
			// unchanged.
			for (final Object p : this.points) collector.add(transform.transformPoint((Point3) p));
			final int s = this.points.size();
			// Returns the segment count: 4 open points give 3, 4 closed points give 4, and a
			// single point or an empty list returns its size, 1 or 0.
			return s > 1 ? s - (this.points.isClosed() ? 0 : 1) : s;
		}
		return 0;
	}

	@Override
	public void transform(Transform transform) {
		this.points.applyTransform(transform);
	}

	@Override
	public SpatialElement extrude(double len, Vector3D z, SpatialFactory factory) {
		// A zero length returns this node itself instead of an extruded group.
		if (len == 0) return this; // ignore extrude

		final int c = this.points.size();
		final Vector3D zc = z.scaleBy(len);
		// The capacity 2 + c matches what is added: this node, one edge per point and the shifted
		// top copy.
		final SpatialElementGroup result = factory.createTransformed(Transform.IDENTITY, 2 + c);
		final SpatialPrimitive plane = factory.createPrimitive(c);

		result.add(this); // Add the first copy
		plane.setOwner(this);

		for (int i = 0; i < c; ++i ) {
			final Point3 v = (Point3) this.points.get(i);
			// Each point is shifted by z scaled by len; with len 2 and z (0,0,1), the point
			// (1,1,0) becomes (1,1,2).
			final Point3 sv = v.add(zc);
			plane.addPoint(sv);
			final SpatialPrimitive edge = factory.createPrimitive(2);
			edge.setOwner(this);
			edge.addPoint(v);
			edge.addPoint(sv);
			result.add(edge);
		}
		// The top copy is closed through reset only when the base is closed, so both outlines
		// match.
		if (this.points.isClosed()) plane.reset();
		result.add(plane);

		return result;
	}

	@Override
	public SpatialElement resolve(Transform transform, DbRecord cadElement, LineTypeRef defaultType, SpatialCache spatialCache) {
		// A node without points resolves to null and drops out; otherwise the builder is trimmed
		// before the superclass resolves it.
		if (this.points.isEmpty()) return null; // no points, we're gone
		this.points.trimToSize();
		return super.resolve(transform, cadElement, defaultType, spatialCache);
	}

	@Override
	protected boolean isLeafNode() {
		return true;
	}

	@Override
	public void invalidate(boolean b) {
		// nothing to do
	}
}
