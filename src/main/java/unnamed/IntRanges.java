package unnamed;

import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

public class IntRanges {

	/**
	 * Returns a view of a range of integers starting at start inclusive and ending at end
	 * inclusive with the given step size between the iterated values. If the given step size
	 * does not divide the range evenly, the last value in the range is the last one reachable
	 * from start by whole steps without passing end.
	 * @param start The start of the range (inclusive)
	 * @param end The end of the range (inclusive)
	 * @param stepSize The step size.
	 * @return A view range to the given parameters
	 */
	public static IntRange range(int start, final int end, final int stepSize) {
		if (stepSize == 0) throw new IllegalArgumentException("Not a valid step size: 0");
		// A step must point toward end; start equal to end is allowed in either direction.
		if (end < start && stepSize > 0) {
			throw new IllegalArgumentException(String.format(
					"Cannot step forward through backward range: %d..%d with step %d",
					start, end, stepSize));
		}
		if (end > start && stepSize < 0) {
			throw new IllegalArgumentException(String.format(
					"Cannot step backward through forward range: %d..%d with step %d",
					start, end, stepSize));
		}

		// Snaps end down to the last value reachable by whole steps: 0..10 step 3 gives 0, 3, 6,
		// 9. The long cast keeps end minus start from overflowing.
		final int trueEnd =
			Math.abs(stepSize) == 1 ?
				end :
				(int) (((long) end - start) / stepSize * stepSize) + start;

		// Each call builds a new iterator, so the range can be walked many times.
		return () -> new PrimitiveIterator.OfInt() {

			private int current = start;
			private boolean active = true;

			@Override
			public int nextInt() {
				if (!active) throw new NoSuchElementException("Iterator was already at its end!");

				int out = current;
				// Stops on an exact match with trueEnd, which the snapping above makes sure is
				// reached; the step past trueEnd is never taken, so no overflow near the int
				// limits.
				if (out == trueEnd)
					active = false;
				else
					current += stepSize;

				return out;
			}

			@Override
			public boolean hasNext() {
				return active;
			}
		};
	}

	/**
	 * Returns a view of a range of integers starting at start inclusive and ending at end
	 * inclusive with a step size of a 1 to the last value.
	 * @param start The start of the range (inclusive)
	 * @param end The end of the range (inclusive)
	 * @return A view range to the given parameters
	 */
	public static IntRange range(int start, int end) {
		// Picks the direction from the bounds, so range(5, 2) yields 5, 4, 3, 2.
		return start <= end ? range(start, end, 1) : range(start, end, -1);
	}


	/**
	 * Returns a range of all the integers between 0 and length, making a range of {@code length}
	 * elements
	 * @param length The size of the range.
	 * @return A range of all the integers of the given length
	 */
	public static IntRange range(int length) {
		if (length < 0) throw new IllegalArgumentException("Length must not be negative!");
		// Length 0 would give range(0, -1), which counts down, so EMPTY is returned instead.
		return length != 0 ? range(0, length - 1) : IntRange.EMPTY;
	}
}
