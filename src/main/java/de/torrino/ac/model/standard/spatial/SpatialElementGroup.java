package de.torrino.ac.model.standard.spatial;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.Transform;

/**
 * A group of spatial objects
 */
public interface SpatialElementGroup extends SpatialElement, Iterable<SpatialElement>
{
	/**
	 * Order elements for which {@link SpatialElement#isDisabled()} returns
	 * <code>true</code> before the others.
	 */
	Comparator<SpatialElement> VISIBLE_FIRST =
			(a, b) -> {
				// The flag alone decides the order, so a TreeSet or TreeMap built on this
				// comparator would keep one element per flag value. Use it with List.sort or
				// Collections.sort.
				final boolean s0 = a.isDisabled();
				final boolean s1 = b.isDisabled();
				// Elements whose isDisabled is true sort first. Equal flags compare as 0, so a
				// stable sort keeps their relative order.
				return s0 == s1 ? 0 : s0 ? -1 : 1;
			};

	/**
	 * Add an element
	 *
	 * @param child the element to add
	 */
	void add(final SpatialElement child);

	/**
	 * Retrieve all child elements
	 *
	 * @return the elements in this group
	 */
	List<SpatialElement> getChildren();

	/**
	 * Iterate over the child elements
	 *
	 * @return iterator over the children of this instance
	 */
	@Override
	default Iterator<SpatialElement> iterator()
	{
		// Iteration runs over whatever list getChildren returns, so removing through the iterator
		// behaves as that list does.
		return getChildren().iterator();
	}

	/**
	 * Retrieve the transform of this group
	 *
	 * @return the transform
	 */
	Transform getBounds();
}
