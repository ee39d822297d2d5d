/*
 * Holds an immutable-size list of at least two non-null points, each converted with the given
 * evaluator's toPoint, and exposes them through ListLike by index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SampledPoints<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord> implements ListLike<P> {
	protected final List<P> points;
	private final BasisFactory<P, MP, D, PE, DE> evaluator;

	public SampledPoints(BasisFactory<P, MP, D, PE, DE> evaluator, ListLike<? extends P> points) {
		// Converts every input point into a new list presized to the input, so the stored list is
		// separate from the argument.
		this(evaluator, Lists.transformInto(new ArrayList<>(points.size()), points, evaluator::toPoint));
	}

	private SampledPoints(BasisFactory<P, MP, D, PE, DE> evaluator, List<P> points) {
		// Validation runs after conversion, so a null produced by toPoint is rejected too: fewer
		// than two points throws IllegalArgumentException, and any null throws
		// NullPointerException.
		if (points.size() < 2) {
			throw new IllegalArgumentException("Need at least 2 points!");
		}
		for (Coord p : points) {
			if (p == null) {
				throw new NullPointerException("Null points are not allowed!");
			}
		}
		this.evaluator = evaluator;
		this.points = points;
	}

	@Override
	public int size() {
		return this.points.size();
	}

	public P getPoint(int idx) {
		return this.points.get(idx);
	}

	@Override
	public P get(int index) {
		return this.getPoint(index);
	}
}
