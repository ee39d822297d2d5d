/*
 * Extends TransformGroup with a visibility gate. Every draw variant, measure and hitTest first ask
 * resolveVisibility, passing the context's visibility rule, the context and a layer, and delegate
 * to the superclass only when the result is not hidden. When it is hidden, drawing does nothing,
 * measure returns 0 and hitTest returns null.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;

import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.WriteListener;

/**
 * A transform group that holds items potentially invisible
 */
public class VisibilityFilter extends TransformGroup
{
	/**
	 * Create an instance by a transformation and a size limit
	 *
	 * @param first   the transformation to apply
	 * @param segment the size limit
	 */
	public VisibilityFilter(
			final Transform first,
			final int segment)
	{
		// The segment value goes to TransformGroup as its size limit.
		super(first, segment);
	}

	@Override
	public void draw(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params)
	{
		// Draw variants take the layer from the draw parameters, while measure and hitTest use
		// their layer argument.
		if(!resolveVisibility(
				context.getVisibilityRule(),
				context,
				params.getLayer()).isHidden())
		{
			super.draw(context, g, params);
		}
	}

	@Override
	public void drawTagged(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final DrawStateInfo info)
	{
		if(!resolveVisibility(
				context.getVisibilityRule(),
				context,
				params.getLayer()).isHidden())
		{
			super.drawTagged(context, g, params, info);
		}
	}

	@Override
	public void drawRange(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final int start,
			final int count)
	{
		if(!resolveVisibility(
				context.getVisibilityRule(),
				context,
				params.getLayer()).isHidden())
		{
			super.drawRange(context, g, params, start, count);
		}
	}

	@Override
	public void drawSpread(
			final ModelContext context,
			final Painter g,
			final DrawParamsHolder params,
			final WriteListener layers)
	{
		if(!resolveVisibility(
				context.getVisibilityRule(),
				context,
				params.getLayer()).isHidden())
		{
			super.drawSpread(context, g, params, layers);
		}
	}

	@Override
	public int measure(
			final ModelContext context,
			final Sink3D accu,
			final Transform world,
			final DbRecord layer,
			final Iterables<LoadOption> opt)
	{
		// IncludeInvisibleLayers bypasses the check, so measuring with that option also counts
		// hidden content. Because the condition short-circuits, resolveVisibility is not called in
		// that case.
		if(opt.contains(LoadOption.IncludeInvisibleLayers)
				|| !resolveVisibility(context.getVisibilityRule(), context, layer).isHidden())
		{
			return super.measure(context, accu, world, layer, opt);
		}
		else
		{
			// A skipped group contributes 0, the same value ConditionalSpatial returns for a
			// skipped element.
			return 0;
		}
	}

	@Override
	public SpatialGroup hitTest(
			final ModelContext context,
			final BoundedSpatial pointer,
			final DbRecord layer)
	{
		if(!resolveVisibility(context.getVisibilityRule(), context, layer).isHidden())
		{
			return super.hitTest(context, pointer, layer);
		}
		else
		{
			return null;
		}
	}

	@Override
	protected TransformGroup createEmpty(final int sizeLimit)
	{
		// Empty copies start at the identity transform rather than this group's transform. They
		// remain VisibilityFilter instances, so the gate carries over to them.
		return new VisibilityFilter(Transform.IDENTITY, sizeLimit);
	}
}
