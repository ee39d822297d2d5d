/*
 * Holds a named spatial element with an optional mask and optional metadata. Entries are ordered
 * by name alone, in String order.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.ViewportLike;

public class NamedSpatialEntry implements Comparable
{
	public NamedSpatialEntry(final String name, final SpatialElement spatial, final ViewportLike mask, final PlotSettings metadata)
	{
		this.name = name;
		this.spatial = spatial;
		this.mask = mask;
		this.metadata = metadata;
	}

	public NamedSpatialEntry(final String name, final SpatialElement spatial)
	{
		// Mask and metadata stay null, so getMask and getMetadata return null for such entries.
		this(name, spatial, null, null);
	}

	public String getName()
	{
		return this.name;
	}

	public SpatialElement getSpatial()
	{
		return this.spatial;
	}

	/**
	 * Retrieve the mask to apply onto the region
	 *
	 * @return the mask, possible <code>null</code>
	 */
	public ViewportLike getMask()
	{
		return mask;
	}

	public PlotSettings getMetadata()
	{
		return metadata;
	}

	public int compareByName(final NamedSpatialEntry other)
	{
		return this.name.compareTo(other.name);
	}

	@Override
	public int compareTo(final Object o)
	{
		// Raw Comparable: anything but a NamedSpatialEntry throws ClassCastException, and a null
		// name on this entry throws NullPointerException.
		return compareByName((NamedSpatialEntry) o);
	}

	private final String name;
	private final SpatialElement spatial;
	private final ViewportLike mask;
	private final PlotSettings metadata;
}
