package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.ViewportLike;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.DocumentModel.Kind;

/**
 * A spatial element describing an open path with an optional {@link ViewportLike mask}.
 *
 * The {@link #isClosed()} method returns <code>false</code>.
 */
public class OpenPathSpatial extends SpatialBase
{
	/**
	 * Create a new instance
	 *
	 * @param name  the name to give
	 * @param model the document the instance belongs to
	 * @param path  the path describing the element
	 * @param kind  the kind of element
	 * @param mask  the optional mask applied to the region
	 * @param ctx   a reference to database entities
	 */
	public OpenPathSpatial(
			final String name,
			final DocumentModel model,
			final SpatialElement path,
			final Kind kind,
			final ViewportLike mask,
			final PlotSettings ctx
	)
	{
		// The mask may be null and is passed unchanged to SpatialBase.
		super(name, model, path, kind, mask, ctx);
	}

	/**
	 * Every open path reports itself as not hidden, whatever its kind or mask; the base class is
	 * never consulted.
	 */
	@Override
	public boolean isHidden()
	{
		// A path never counts as flat, even when it lies in one plane.
		return false;
	}
}
