package de.torrino.ac.model.standard.spatial;

import unnamed.Point3;

/**
 * Simple geometric primitive
 */
public interface SpatialPrimitive extends SpatialElement
{
	/**
	 * Check if a point is inside the element
	 *
	 * @param x X coordinate of the point
	 * @param y Y coordinate of the point
	 * @param z Z coordinate of the point
	 * @return <code>true</code> if the point is contained in the element,
	 * otherwise <code>false</code>
	 */
	boolean containsPoint(double x, double y, double z);

	/**
	 * Check if a point is inside the element
	 *
	 * @param result the point to test
	 * @return <code>true</code> if the point is contained in the element,
	 * otherwise <code>false</code>
	 */
	boolean contains(final Point3 result);

	/**
	 * Reset this element.
	 */
	void reset();
}
