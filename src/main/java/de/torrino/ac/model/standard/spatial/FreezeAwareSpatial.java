/*
 * Wraps a single child so it is drawn as though no layer were frozen. mapModel hands the child a
 * context whose resolve reports OnThawed for every layer, and draw and drawRange pass that mapped
 * context down. The group treats its child as always present and rebuilds itself around a
 * replacement child.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Layer;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.ChainablePredicate;
import unnamed.OrderedPair;
import unnamed.Pair;

/**
 * Group which draws its child as if all layers were
 * {@link Layer.LayerAppearance#OnThawed thawed}.
 */
public class FreezeAwareSpatial extends AbstractGroup
{
	/**
	 * Create a new instance
	 *
	 * @param spatial the wrapped element
	 */
	public FreezeAwareSpatial(final SpatialElement spatial)
	{
		super(true);
		this.spatial = spatial;
	}

	@Override
	public SpatialElement getChild(final ModelContext context)
	{
		return spatial;
	}

	@Override
	public void draw(
			final ModelContext context,
			final Painter painter,
			final DrawParamsHolder dp)
	{
		spatial.draw(mapModel(context), painter, dp);
	}

	@Override
	public void drawRange(final ModelContext context, final Painter painter, final DrawParamsHolder dp, final int first, final int last)
	{
		// draw the whole child on level 1, then restore the painter's level
		final int oldLevel = painter.getLevel();
		try
		{
			painter.setReduceFactor(1);
			// Going through draw applies the thawed context. first and last are not forwarded, so
			// the child is always drawn in full.
			draw(context, painter, dp);
		}
		finally
		{
			// Runs in finally so the painter is restored even when the child throws.
			painter.setReduceFactor(oldLevel);
		}
	}

	@Override
	public ModelContext mapModel(final ModelContext context)
	{
		// A new wrapper is built on each call. Only resolve is overridden, and its answer ignores
		// the layer passed in.
		return new ModelWrapper(context)
		{
			@Override
			public Layer.LayerAppearance resolve(final Layer layer)
			{
				return Layer.LayerAppearance.OnThawed;
			}
		};
	}

	@Override
	protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries()
	{
		// alwaysTrue makes the child unconditional, unlike ConditionalSpatial, which binds its own
		// predicate here.
		return Collections.singleton(OrderedPair.of(spatial, ChainablePredicate.alwaysTrue()));
	}

	@Override
	protected AbstractGroup withChildren(final List<Pair<SpatialElement>> newChildren)
	{
		// Only the second value of the first pair is used, and an empty list throws
		// IndexOutOfBoundsException.
		return new FreezeAwareSpatial(newChildren.get(0).second);
	}

	private final SpatialElement spatial;
}
