package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.GeometryUtil;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Color;

import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * Ray / line node. Represents a RAY/XLINE object
 */
public class RayNode extends AbstractLeafModel implements Cloneable {
	private Point3 start;
	private Vector3D direction;
	/**
	 * True represents an infinite line both ways (XLINE), false represents a ray from start.
	 */
	private boolean bidirectional;

	/**
	 * Constructor
	 *
	 * @param start start point
	 * @param direction direction
	 * @param bidirectional if {@code true}, a line is represented.
	 */
	public RayNode(final Point3 start, final Vector3D direction, final boolean bidirectional) {
		this.start = start;
		this.direction = direction;
		this.bidirectional = bidirectional;
	}

	/**
	 * marker indicating that this node is a leaf node
	 *
	 * @return always {@code true}
	 */
	@Override
	protected boolean isLeafNode() {
		return true;
	}

	@Override
	public void draw(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		if (!this.resolveVisibility(context.getVisibilityRule(), context, drawParams.getLayer()).isVisible()) return;

		final DbRecord cadElement = drawParams.resolveLayer(this);
		final Color color = context.getColor(
				drawParams.resolveColorWith(context.getVisibilityRule(), this),
				cadElement);
		final double lineweight = context.getScaledValue(drawParams.resolveLineWeight(this), null);
		painter.drawEdge(this.start, this.direction, this.bidirectional,
				color, lineweight);
	}

	@Override
	public void drawTagged(final ModelContext context, final Painter painter,
								 final DrawParamsHolder drawParams, final DrawStateInfo drawState)
	{
		final Object key = this.getExtra();
		if (key != null) drawState.accept(key);
		try {
			this.draw(context, painter, drawParams);
		} finally {
			if (key != null) drawState.reject(key);
		}
	}

	@Override
	public int measure(final ModelContext context, final Sink3D collector, final Transform transform,
					   final DbRecord cadElement, final Iterables<LoadOption> loadOptions)
	{
		// Always returns 1, even when nothing is added because the ray is invisible or no ray
		// options are set.
		if (loadOptions.contains(LoadOption.IncludeInvisibleLayers) || this.isVisible(context, cadElement)) {
			if (loadOptions.contains(LoadOption.IncludeRayStartPoints)) collector.add(transform.transformPoint(this.start));
			// End points are start plus or minus the unit direction, whatever the direction's
			// length. Start (0,0,0) and direction (3,0,0) give (1,0,0), and also (-1,0,0) for a
			// line.
			if (loadOptions.contains(LoadOption.IncludeRayEndPoints)) {
				final Point3 tStart = transform.transformPoint(this.start);
				final Vector3D tRay = GeometryUtil.normalized(transform.transformVector(this.direction));
				collector.add(tStart.add(tRay));
				if (this.bidirectional) collector.add(tStart.subtract(tRay));
			}
		}
		return 1;
	}

	@Override
	public boolean isVisible(final ModelContext context, DbRecord cadElement) {
		return this.resolveVisibility(context.getVisibilityRule(), context, cadElement).isVisible();
	}

	/**
	 * Extrude method. A ray can't be extruded, so this node is returned unchanged.
	 *
	 * @param len           length to extrude
	 * @param z             direction vector in the Z direction
	 * @param spatialFactory {@link SpatialFactory} instance used to construct a suitable result
	 * @return this node
	 */
	@Override
	public SpatialElement extrude(double len, Vector3D z, SpatialFactory spatialFactory) {
		// Rays are not extruded. The call is only logged, and the node is returned unchanged.
		Debug.debug("Trying to extrude ray!");
		return this;
	}

	@Override
	public void transform(final Transform transform) {
		// Start and direction must both be updated from the same transform, so the direction stays
		// consistent with the start point.
		this.start = transform.transformPoint(this.start);
		this.direction = transform.transformVector(this.direction);
	}

	@Override
	public void invalidate(boolean b) {
		// nothing to do
	}
}
