/*
 * Exposes up to two distinguished items plus a collection of children; collectAll concatenates
 * first, second and children, skipping null singles.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.DocumentModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface SpatialContainer extends DocumentModel {
	SpatialItem[] EMPTY = new SpatialItem[0];

	SpatialItem getFirst();
	SpatialItem getSecond();
	Collection<SpatialItem> getChildren();
	SpatialItem getLast();

	/**
	 * Capacity is exact: with first null, second set and three children, the result is [second,
	 * c1, c2, c3]. getLast is not included, and children must not be null.
	 */
	default List<SpatialItem> collectAll() {
		int n = 0;
		final SpatialItem first = getFirst();
		if (first != null) {
			n++;
		}
		final SpatialItem second = getSecond();
		if (second != null) {
			n++;
		}
		final Collection<SpatialItem> children = getChildren();
		final List<SpatialItem> ret = new ArrayList<>(children.size() + n);
		if (first != null) {
			ret.add(first);
		}
		if (second != null) {
			ret.add(second);
		}
		ret.addAll(children);
		return ret;
	}
}
