package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.util.measure.Length;

import unnamed.Countable;

/**
 * A spatial element with bounds, visibility, attributes and a unit of length.
 */
public interface SpatialObject extends SpatialElement, HasBounds
{
	/**
	 * Set the visibility of this element
	 *
	 * @param flag the visibility flag
	 */
	void setVisible(final boolean flag);

	/**
	 * Set the new metadata
	 *
	 * @param newMetadata the new metadata to use
	 */
	void setAttributes(final Countable<DbRecord> newMetadata);

	/**
	 * Set the unit of length
	 *
	 * @param unit the new unit of length
	 */
	void setUnit(Length unit);

	/**
	 * @return always <code>true</code>
	 */
	@Override
	default boolean isDisabled()
	{
		// Implementations that don't override this count as disabled, so
		// SpatialElementGroup.VISIBLE_FIRST sorts them ahead of the others.
		return true;
	}
}
