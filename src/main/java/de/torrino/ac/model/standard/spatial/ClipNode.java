/*
 * Wraps exactly one spatial element and limits its drawing, measuring, resolving and hit testing
 * to the region of an area clipper. The decision comes from a lazily computed visibility result.
 * It is obtained by measuring the child in identity space and asking the clipper for its clip
 * status. For each operation the result drops the child (ClippedAway), passes it through untouched
 * (Unclipped) or routes it through the clipper (Clipped). All operations share this one cached
 * result, which only invalidate clears; draw, measure and hitTest skip the test entirely when the
 * context property Draw.SpatialClip is false, while resolve and isCulled always consult it.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.util.Iterables;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import unnamed.Action4;
import unnamed.AreaClipper;
import unnamed.PointListBuilder;
import unnamed.Point3;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;
import unnamed.WriteListener;

/**
 * Clipping node. Clips descendants according to an {@link AreaClipper}.
 * (Only supports single child, neither multi-child nor no-child)
 */
public class ClipNode extends AbstractVisualModel {

	/**
	 * The clip region; transform replaces it with a transformed copy, and nodes built by extrude
	 * and resolve receive the same instance.
	 */
	private AreaClipper clipper;
	private SpatialElement child;
	/**
	 * Null until the first clipState call, then reused by every operation until invalidate sets it
	 * back to null.
	 */
	private Shapes.VisibilityResult clipCache;

	/**
	 * Constructor
	 *
	 * @param clipper clipping geometry
	 * @param child child to clip
	 */
	public ClipNode(final AreaClipper clipper, final SpatialElement child) {
		this.clipper = clipper;
		this.child = child;
	}

	@Override
	protected boolean checksVisibility() {
		return false;
	}

	/**
	 * A clip node always holds its one child.
	 */
	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public void drawRange(ModelContext context, Painter painter, DrawParamsHolder holder, int first, int last) {
		// In case of a range, we let the child handle the clipping
		this.child.drawRange(context, painter, holder, first, last);
	}

	@Override
	public void drawSpread(ModelContext context, Painter painter, DrawParamsHolder holder, WriteListener writeListener) {
		// we let the child handle the clipping
		this.child.drawSpread(context, painter, holder, writeListener);
	}

	@Override
	public Transform identityTransform(final Transform transform) {
		return transform; // don't care WRT transformation
	}

	/**
	 * Retrieves the clip state. The state is
	 * cached in {@link #clipCache} for reuse.
	 * @param cadElement element (layer) to test clipping against
	 * @return clip state
	 */
	private Shapes.VisibilityResult clipState(final DbRecord cadElement) {
		// Only the first call computes the state, so the layer record passed then decides the
		// cached result; later calls with a different record get the same answer.
		if (this.clipCache == null) {
			final PointListBuilder knot = new PointListBuilder();
			// The child is measured under the identity transform with a fixed style and the layer
			// load options, so its points lie in the space the clipper tests with
			// Transform.IDENTITY.
			this.child.measure(BasicStyle.BLACK_THAWED, knot, Transform.IDENTITY, cadElement, LoadOption.layerOptions);
			this.clipCache = this.clipper.clipStatus(knot, Transform.IDENTITY);
		}

		return this.clipCache;
	}

	private void drawClipped(final ModelContext context,
							 final Painter painter,
							 final DrawParamsHolder drawParams,
							 final Action4<SpatialElement, ModelContext, Painter, DrawParamsHolder> child)
	{
		// The parameters are resolved for this node before the test, and the layer of the resolved
		// parameters is the record that selects the clip state.
		final DrawParamsHolder resolved = drawParams.resolveFor(this);
		if (context.getBooleanProperty("Draw.SpatialClip", true)) {
			switch (this.clipState(resolved.getLayer())) {
			case ClippedAway:
				break; // no output, it is clipped away!
			case Unclipped:
				child.apply(this.child, context, painter, resolved);
				break;
			case Clipped:
				// The painter's ignore-clip flag is saved and then forced off, so the pushed
				// clipper takes effect even when an outer caller had switched clipping off; the
				// finally block pops the clip and restores the flag even if the child throws,
				// keeping the painter's clip stack balanced.
				final boolean wasClipped = painter.isIgnoreClip();
				painter.pushClip(this.clipper);
				painter.setIgnoreClip(false);
				try {
					child.apply(this.child, context, painter, resolved);
				} finally {
					painter.popClip();
					painter.setIgnoreClip(wasClipped);
				}
				break;
			}
		} else {
			child.apply(this.child, context, painter, resolved);
		}
	}

	@Override
	public void draw(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		// Plain drawing passes the child's own draw method as the action that drawClipped applies
		// under the chosen clip state.
		this.drawClipped(context, painter, drawParams, SpatialElement::draw);
	}

	@Override
	public void drawTagged(final ModelContext context, final Painter painter,
								 final DrawParamsHolder drawParams, final DrawStateInfo drawState)
	{
		// The key is accepted before drawing and rejected in a finally block, so the draw state
		// stays balanced when drawing fails; a null key skips both.
		final Object key = this.getExtra();
		if (key != null) drawState.accept(key);
		try {
			this.drawClipped(context, painter, drawParams, (spatial, ctx, pnt, holder) -> spatial.drawTagged(ctx, pnt, holder, drawState));
		} finally {
			if (key != null) drawState.reject(key);
		}
	}

	@Override
	public int measure(final ModelContext context, final Sink3D collector, final Transform transform, DbRecord cadElement, final Iterables<LoadOption> loadOptions) {
		if (context.getBooleanProperty("Draw.SpatialClip", true)) {
			switch (this.clipState(cadElement)) {
			case ClippedAway:
				return 0;
			case Unclipped:
				// With no clipping needed, the child measures straight into the caller's collector
				// with the caller's transform.
				return this.child.measure(context, collector, transform, this.cachedTransform(cadElement), loadOptions);
			case Clipped:
				//
				// The returned count is the child's one,
				// while the collector receives the bottom
				// and top outline of the clipped child bounds.
				//
				int result;
				final PointListBuilder knot = new PointListBuilder();
				// The child is measured into a scratch builder under the clipper's inverse
				// orientation instead of the caller's transform, so its bounds are expressed in
				// the clipper's local frame; the caller's transform is not applied anywhere in
				// this branch.
				result = this.child.measure(context, knot, this.clipper.getInverseOrientation(), this.cachedTransform(cadElement), loadOptions);
				if (knot.hasBounds()) {
					final Point3 origin = knot.getOrigin();
					final Vector3D size = knot.getSize();
					// Only the X/Y extent becomes the rectangle to clip; Z enters separately, as
					// the origin offset of the bottom outline and as the depth offset of the
					// second copy.
					final Rectangle2D.Double bounds = new Rectangle2D.Double(origin.getX(), origin.getY(), size.getX(), size.getY());
					final TransformedShape<?> cutShape = this.clipper.clipPrimitive(new TransformedShape<>(bounds, this.clipper.getOrientation().compose(Transform.translationZ(origin.getZ())), true));
					// When the clipper leaves nothing of the rectangle, the collector receives no
					// points, yet the child's count is still returned.
					if (cutShape != null) {
						collector.add(cutShape.getCache());
						final Transform trnf = this.clipper.getOrientation().compose(Transform.translationZ(size.getZ())).compose(this.clipper.getInverseOrientation());
						collector.add(cutShape.withTransform(trnf).getCache());
					}
				}
				return result;
			}
		} else
			return this.child.measure(context, collector, transform, this.cachedTransform(cadElement), loadOptions);
		// Reached only if the clip state matches none of the cases above.
		return 0;
	}

	@Override
	public boolean isVisible(final ModelContext context, DbRecord cadElement) {
		// Visibility is taken from the child alone, without consulting the clip state.
		return this.child.isVisible(context, cadElement);
	}

	@Override
	public SpatialElement extrude(final double len, final Vector3D z, final SpatialFactory factory) {
		// extrude the child, which is clipped the same way
		final ClipNode result = new ClipNode(this.clipper, this.child.extrude(len, z, factory));
		// The extruded copy keeps the same clipper and takes over this node's drawing parameters.
		result.copyFrom(this);
		return result;
	}

	@Override
	public void transform(final Transform transform) {
		// Clipper and child receive the same transform, so the clip region stays in the child's
		// space.
		this.clipper = (AreaClipper) this.clipper.transformedBy(transform);
		this.child.transform(transform);
	}

	@Override
	public void invalidate(final boolean deep) {
		this.clipCache = null;
		// A shallow invalidate only forgets this node's clip state; a deep one also invalidates
		// the child.
		if (deep) this.child.invalidate(true);
	}

	public boolean hasContent() {
		return true;
	}

	@Override
	public SpatialElement resolve(Transform transform, DbRecord cadElement, LineTypeRef defaultType, SpatialCache spatialCache) {
		// ClippedAway removes the node by returning null. Unclipped drops the clipper and wraps
		// the resolved child in a ConstantSpatialSource that takes over this node's parameters. In
		// this overload the wrapper is built even when the child resolves to itself.
		switch (this.clipState(cadElement)) {
		case ClippedAway:
			return null;
		case Unclipped:
			final SpatialElement result = this.child.resolve(transform,
					this.cachedTransform(cadElement), resolveLineType(defaultType, cadElement), spatialCache);
			if (result == null) return null;
			final SpatialElement newChild = new ConstantSpatialSource(result, true);
			newChild.copyFrom(this);
			return newChild;
		case Clipped:
			final SpatialElement resolvedChild = this.child.resolve(transform,
					this.cachedTransform(cadElement), resolveLineType(defaultType, cadElement), spatialCache);
			// Returning this when the child is unchanged keeps the existing subtree shared instead
			// of copying it.
			if (resolvedChild == this.child) return this; // no change happened
			if (resolvedChild == null) return null; // child returned null => we are clipped
			final ClipNode clipNode = new ClipNode(this.clipper, resolvedChild);
			clipNode.copyFrom(this);
			return clipNode;
		}
		return null; // never execute
	}

	@Override
	public SpatialElement resolve(Transform transform, DbRecord cadElement, LineTypeRef defaultType, SpatialCache spatialCache, SpatialSettings spatialSettings) {
		// Same as the four-argument resolve, except that an Unclipped child which resolves to
		// itself also returns this node unchanged.
		switch (this.clipState(cadElement)) {
		case ClippedAway:
			return null;
		case Unclipped: {
			final SpatialElement result = this.child.resolve(transform,
					this.cachedTransform(cadElement), resolveLineType(defaultType, cadElement), spatialCache, spatialSettings);
			if (result == null) return null; // clipped away
			if (result == this.child) return this; // no change happened
			final SpatialElement wrapped = new ConstantSpatialSource(result, true);
			wrapped.copyFrom(this);
			return wrapped;
		}
		case Clipped: {
			final SpatialElement newChild = this.child.resolve(transform,
					this.cachedTransform(cadElement), resolveLineType(defaultType, cadElement),
					spatialCache, spatialSettings);
			if (newChild == this.child) return this; // no change happened
			if (newChild == null) return null; // child returned null => we are clipped
			final ClipNode result = new ClipNode(this.clipper, newChild);
			result.copyFrom(this);
			return result;
		}
		}

		return null; // never execute!
	}

	@Override
	public boolean isCulled(Transform transform, DbRecord cadElement, SpatialSettings spatialSettings) {
		// A node clipped away counts as culled whatever the child says; the other two states leave
		// the decision to the child.
		switch (this.clipState(cadElement)) {
		case ClippedAway:
			return true;
		case Clipped:
		case Unclipped:
			return this.child.isCulled(transform,
					this.cachedTransform(cadElement),
					spatialSettings);
		}
		return false; // never execute!
	}

	@Override
	public SpatialGroup hitTest(ModelContext context, BoundedSpatial factory, DbRecord cadElement) {
		SpatialGroup childRenderer;

		childRenderer = null; // clipped away -> no output
		// Here the cached-transform record, not cadElement, is also the record passed to
		// clipState.
		final DbRecord transformRecord = this.cachedTransform(cadElement);
		if (context.getBooleanProperty("Draw.SpatialClip", true)) {
			switch (this.clipState(transformRecord)) {
			case ClippedAway:
				break;
			case Unclipped:
				childRenderer = this.child.hitTest(context, factory, transformRecord);
				break;
			case Clipped:
				// The clipper is pushed on the factory only around the child's hit test and popped
				// in finally.
				factory.pushClip(this.clipper);
				try {
					childRenderer = this.child.hitTest(context, factory, transformRecord);
				} finally {
					factory.popClip();
				}
				break;
			}
		} else {
			childRenderer = this.child.hitTest(context, factory, transformRecord);
		}
		// Wrapping the child's hits with this node lets a hit be traced back through the clip
		// node; no child hits give null.
		return childRenderer == null ? null : new SpatialGroup(this, childRenderer);
	}

	@Override
	public Iterable<SpatialElement> getChildren() {
		return Collections.singleton(this.child);
	}

	@Override
	public void collectInto(Transform transform, Stack<SpatialElement> modelStack, Consumer<Searchable> nodeConsumer, Predicate<ModelContext> context) {
		// we don't traverse further
	}
}
