package de.torrino.ac.model.standard.spatial;

import unnamed.Point3;

/**
 * Simple geometric primitive
 */
public interface SpatialPrimitive extends SpatialElement
{
	/**
	 * Add a point to the element
	 *
	 * @param x X coordinate of the point
	 * @param y Y coordinate of the point
	 * @param z Z coordinate of the point
	 * @return <code>true</code> if the point was added to the element,
	 * otherwise <code>false</code>
	 */
	boolean addPoint(double x, double y, double z);

	/**
	 * Add a point to the element
	 *
	 * @param result the point to add
	 * @return <code>true</code> if the point was added to the element,
	 * otherwise <code>false</code>
	 */
	boolean addPoint(final Point3 result);

	/**
	 * Reset this element.
	 */
	void reset();
}
