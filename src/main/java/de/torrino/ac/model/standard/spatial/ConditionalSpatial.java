package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.ChainableBiPredicate;
import unnamed.ChainablePredicate;
import unnamed.OrderedPair;
import unnamed.Pair;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.WriteListener;

/**
 * Element in a model that is only used when a condition holds.
 *
 */
public class ConditionalSpatial extends AbstractGroup
{
	/**
	 * Create a new instance
	 *
	 * @param controller a conditional test to allow access to  an element
	 * @param element    the element to condition
	 * @param immutable  flag passed to the base class
	 */
	public ConditionalSpatial(
			final ChainableBiPredicate<ModelContext, SpatialElement> controller,
			final SpatialElement element,
			final boolean immutable)
	{
		// The flag is stored by the base class; withChildren reads it back through getLeaf.
		super(immutable);
		this.predicate = controller;
		this.spatial = element;
	}

	@Override
	public SpatialElement getChild(final ModelContext context)
	{
		// When the condition fails, NO_OP is returned instead of null, so callers need no null
		// check.
		return this.predicate.test(context, this.spatial)
				? this.spatial
				: SpatialElement.NO_OP;
	}

	@Override
	protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries()
	{
		// bind fixes the element, so the base class can test the condition on the context alone.
		return Collections.singleton(OrderedPair.of(this.spatial, this.predicate.bind(this.spatial)));
	}

	@Override
	protected AbstractGroup withChildren(final List<Pair<SpatialElement>> newChildren)
	{
		// The predicate and flag are kept, and only the second value of the first entry is used.
		return new ConditionalSpatial(this.predicate, newChildren.get(0).second, getLeaf());
	}

	@Override
	public void draw(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params)
	{
		// The predicate is evaluated anew on every call, so results follow changes in the context.
		if(this.predicate.test(context, this.spatial))
		{
			this.spatial.draw(context, g, params);
		}
	}

	@Override
	public void drawRange(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final int startIndex,
			final int endIndex)
	{
		if(this.predicate.test(context, this.spatial))
		{
			this.spatial.drawRange(context, g, params, startIndex, endIndex);
		}
	}

	@Override
	public void drawSpread(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final WriteListener layers)
	{
		if(this.predicate.test(context, this.spatial))
		{
			this.spatial.drawSpread(context, g, params, layers);
		}
	}

	@Override
	public void drawTagged(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final DrawStateInfo info)
	{
		if(this.predicate.test(context, this.spatial))
		{
			this.spatial.drawTagged(context, g, params, info);
		}
	}

	@Override
	public boolean isVisible(final ModelContext context, final DbRecord layer)
	{
		// The child is not queried when the condition fails.
		return this.predicate.test(context, this.spatial)
				&& this.spatial.isVisible(context, layer);
	}

	/**
	 * Measure the element if its condition holds or switched off entities are included.
	 *
	 * @param context the context
	 * @param accu the accumulator to measure into
	 * @param world the world transform
	 * @param layer the layer
	 * @param opt the loading options
	 * @return the element's result, or <code>0</code> when it is skipped
	 * */
	@Override
	public int measure(
			final ModelContext context,
			final Sink3D accu,
			final Transform world,
			final DbRecord layer,
			final Iterables<LoadOption> opt)
	{
		// The || is grouped before ?:, so IncludeSwitchedOffEntities measures the child even when
		// the predicate is false. Otherwise a failing condition yields 0.
		return
				opt.contains(LoadOption.IncludeSwitchedOffEntities)
						|| this.predicate.test(context, this.spatial)
						? this.spatial.measure(context, accu, world, layer, opt)
						: 0;
	}

	private final ChainableBiPredicate<ModelContext, SpatialElement> predicate;
	private final SpatialElement spatial;
}
