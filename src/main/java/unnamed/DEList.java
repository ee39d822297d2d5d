/*
 * Collects coordinates as a linked list of new Point3D wrappers, appended either in iteration
 * order or reversed by index, and exposes them through the ListLike size and get pair.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class DEList implements ListLike {
	private final List<Point3D> items = new LinkedList<>();

	public void add(Coord3D de) { items.add(new Point3D(de)); }

	public void addAll(Iterable<? extends Coord3D> deList) {
		for (Coord3D de : deList) add(de);
	}

	public void addAllReversed(ListLike<? extends Coord3D> deList) {
		// Indices run from size()-1 down to 0, so a source holding A, B, C is appended as C, B, A.
		for (int i = deList.size() - 1; i >= 0; --i) add(deList.get(i));
	}

	public void addAllMaybeReversed(ListLike<? extends Coord3D> deList, boolean reversed) {
		if (reversed) addAllReversed(deList);
		else addAll(deList);
	}

	public List<Point3D> getItems() { return items; }
	@Override
	public int size() { return items.size(); }

	public Point3 getItem(int index) { return items.get(index); }
	@Override
	public Object get(int index) { return getItem(index); }
}
