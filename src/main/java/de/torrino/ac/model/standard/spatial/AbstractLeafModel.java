/*
 * Defines a base for spatial elements that hold no children. Hit testing, spread drawing, tagged
 * drawing and range drawing each call the element's own draw method. Hit testing resets the given
 * BoundedSpatial, draws into it and then reads its hit flag. Collection finds nothing here, and
 * the identity transform step hands its input back unchanged, so a leaf adds no transform when
 * AbstractVisualModel.resolveIntersection folds the transforms of a chain.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;

import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import unnamed.Transform;
import unnamed.WriteListener;

/**
 * Base class for {@link SpatialElement}s without child elements.
 */

public abstract class AbstractLeafModel extends AbstractVisualModel {

	protected AbstractLeafModel() {
	}

	@Override
	protected boolean checksVisibility() {
		// With true, resolve and isCulled of AbstractVisualModel also drop a leaf whose bounds do
		// not overlap the clip of the spatial settings.
		return true;
	}

	@Override
	public void collectInto(final Transform parent, final Stack<SpatialElement> collector, final Consumer<Searchable> searchTarget, final Predicate<ModelContext> nestedCheck) {
		// not containing anything collectible
	}

	@Override
	public SpatialGroup hitTest(final ModelContext ctx, final BoundedSpatial spatial, final DbRecord parent) {
		// The reset clears the hit state of an earlier test, so hasHit below reflects only this
		// draw.
		spatial.reset();
		draw(ctx, spatial, new DrawParamsHolder(parent));
		return spatial.hasHit() ? new SpatialGroup(this) : null;
	}

	@Override
	public void drawSpread(final ModelContext ctx, final Painter target, final DrawParamsHolder params, final WriteListener out) {
		draw(ctx, target, params);
	}

	@Override
	public void drawTagged(final ModelContext ctx, final Painter target, final DrawParamsHolder params, final DrawStateInfo visibility) {
		// The extra object serves as a tag: it is accepted before drawing and rejected in the
		// finally block, so it is withdrawn even when draw throws.
		final Object kind = getExtra();
		if (kind != null) {
			visibility.accept(kind);
			try {
				draw(ctx, target, params);
			} finally {
				visibility.reject(kind);
			}
		} else {
			draw(ctx, target, params);
		}
	}

	@Override
	public Transform identityTransform(final Transform input) {
		return input;
	}

	@Override
	public void drawRange(final ModelContext ctx, final Painter target, final DrawParamsHolder params, final int count, final int parts) {
		// Only part 0 draws, so the leaf appears once per range: with parts = 3, the calls for
		// counts 0, 1 and 2 draw it a single time.
		if (count == 0) {
			// only drawn for the first part
			draw(ctx, target, params);
		}
	}

	@Override
	public Iterable<SpatialElement> getChildren() {
		// Returns null rather than an empty iterable, so hasChildren is the check to make before
		// iterating.
		return null;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

}
