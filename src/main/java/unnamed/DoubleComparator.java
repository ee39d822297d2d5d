/*
 * Compares primitive doubles and returns an Ordering rather than an int. Four serializable shared
 * instances are defined: natural and reverse orders that delegate to DoubleUtil.compare, and total
 * orders that break ties by raw bit pattern. Each derived predicate, such as isLess, calls compare
 * once and reads one flag of the returned Ordering.
 */
package unnamed;

import java.io.Serializable;

@FunctionalInterface
public interface DoubleComparator {
	DoubleComparator naturalOrder = new SerializableDoubleComparator() {
		@Override public Ordering compare(double a, double b) {return Ordering.of(DoubleUtil.compare(a, b));}
	};
	DoubleComparator reverseOrder = new SerializableDoubleComparator() {
		// Swapping the operands reverses the result without a separate comparison routine.
		@Override public Ordering compare(double a, double b) {return Ordering.of(DoubleUtil.compare(b, a));}
	};

	// Orders by value, then by bit pattern for values that are neither less nor greater.
	DoubleComparator totalOrder = new SerializableDoubleComparator() {
		@Override public Ordering compare(double lhs, double rhs) {
			if(lhs < rhs)
				return Ordering.Ascending;
			else if(lhs > rhs)
				return Ordering.Descending;
			else {
				// Reached when neither operand is less, which covers NaN and signed zeros.
				// doubleToLongBits maps every NaN to one pattern, so two NaNs compare Same and NaN
				// sorts after positive infinity. The pattern for -0.0 has the sign bit set and
				// reads as a negative long, so -0.0 sorts before 0.0.
				final long _lBits = Double.doubleToLongBits(lhs);
				final long _rBits = Double.doubleToLongBits(rhs);

				return _lBits == _rBits ? Ordering.Same
					: _lBits < _rBits ? Ordering.Ascending
					: Ordering.Descending;
			}
		}
	};
	/**
	 * Runs the total order with the operands swapped, so NaN comes first and 0.0 comes before
	 * -0.0.
	 */
	DoubleComparator reverseTotalOrder = new SerializableDoubleComparator() {
		@Override public Ordering compare(double lhs, double rhs) {
			if(rhs < lhs)
				return Ordering.Ascending;
			else if(rhs > lhs)
				return Ordering.Descending;
			else {
				final long _lBits = Double.doubleToLongBits(rhs);
				final long _rBits = Double.doubleToLongBits(lhs);
				return _lBits == _rBits ? Ordering.Same
					: _lBits < _rBits ? Ordering.Ascending
					: Ordering.Descending;
			}
		}
	};

	public interface SerializableDoubleComparator extends Serializable, DoubleComparator {}

	/**
	 * Implementations must be consistent for sorting: compare(a, b) ascending must imply
	 * compare(b, a) descending.
	 */
	Ordering compare(double lhs, double rhs);

	default boolean isLess(double lhs, double rhs) {
		return compare(lhs, rhs).ascending;
	}

	default boolean isEqual(double lhs, double rhs) {
		return compare(lhs, rhs).same;
	}

	default boolean isGreater(double lhs, double rhs) {
		return compare(lhs, rhs).descending;
	}

	/**
	 * Each of these predicates needs just one compare call, so callers need not test two Ordering
	 * values.
	 */
	default boolean isLessOrEqual(double lhs, double rhs) {
		return compare(lhs, rhs).nonDescending;
	}

	default boolean isGreaterOrEqual(double lhs, double rhs) {
		return compare(lhs, rhs).nonAscending;
	}
}
