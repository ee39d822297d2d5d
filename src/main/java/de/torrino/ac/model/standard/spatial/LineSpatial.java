package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.ViewportLike;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.DocumentModel.Kind;

import unnamed.Bounds3DBuilder;
import unnamed.Point3;

/**
 * Spatial element for closed paths
 *
 */
public class LineSpatial extends SpatialBase
{
	/**
	 * Create a new instance
	 *
	 * @param name  the name to give
	 * @param model the document the instance belongs to
	 * @param path  the path describing the element
	 * @param kind  the kind of element
	 * @param style a reference to database entities
	 */
	public LineSpatial(
			final String name,
			final DocumentModel model,
			final SpatialElement path,
			final Kind kind,
			final PlotSettings style)
	{
		// Line elements never carry a mask.
		super(name, model, path, kind, null, style);
	}

	@Override
	protected void ensureInitialized()
	{
		// This relies on super.ensureInitialized setting bounds, because later calls then skip
		// everything.
		if(bounds == null)
		{
			super.ensureInitialized();
			if(bounds.isSegment())
			{
				final Point3 start = bounds.getStart();
				final Point3 end = bounds.getEnd();
				// Only segments with a nonzero z are replaced. For example, (1,2,5)-(3,4,0)
				// becomes (1,2,0)-(3,4,0). Other bounds keep their z values.
				if(start.getZ() != 0 || end.getZ() != 0)
				{
					// Flatten the segment onto z = 0
					bounds = new Bounds3DBuilder();
					bounds.add(start.getX(), start.getY(), 0);
					bounds.add(end.getX(), end.getY(), 0);
				}
			}
		}
	}

	@Override
	public boolean isHidden()
	{
		// A line is always flat, so it always counts as hidden in 3D; OpenPathSpatial never does.
		return true;
	}

	@Override
	public ViewportLike getLabel()
	{
		return null;
	}
}
