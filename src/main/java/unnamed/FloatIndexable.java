/*
 * Models a read-only sequence of floats from just `size` and `get`, with default methods that
 * build iteration, slicing and copying on top of those two. Static helpers give content-based
 * equality, lexicographic ordering, hashing and text; `FloatIndexableBase` wires `equals`,
 * `hashCode`, `toString` and `compareTo` to them. `EMPTY` and `singleton` are fixed-size instances
 * whose overrides skip the iterator-based defaults.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

public interface FloatIndexable extends Sized, FloatIterable {

	FloatIndexable ZERO = FloatIndexable.singleton(0f);
	
	/**
	 * Shared zero-length instance; `slice` returns it for every empty range, so it must stay
	 * consistent with the content helpers.
	 */
	FloatIndexableBase EMPTY = new FloatIndexableBase() {

		@Override
		public int size() {
			return 0;
		}

		@Override
		public float get(int index) {
			throw new IndexOutOfBoundsException("Empty indexable has no elements!");
		}
		
		@Override
		public boolean isEmpty() {
			return true;
		}
		
		@Override
		public float[] toArray() {
			return EmptyArrays.EMPTY_FLOATS;
		}
		
		@Override
		public int copyTo(float[] target, int offset) {
			return offset;
		}
		
		@Override
		public int copyTo(float[] target, int offset, int from, int count) {
			return offset;
		}
		
		@Override
		public FloatIterator floatIterator() {
			return Lists.EMPTY_FLOAT_ITERATOR;
		}
		
		@Override
		public Iterator<Float> iterator() {
			return Lists.emptyIterator();
		}
		
		@Override
		public ListIterator<Float> listIterator() {
			return Lists.emptyListIterator();
		}

		@Override
		public int compareVector(FloatIndexable y) {
			// Empty sorts before any non-empty sequence and ties with another empty one, which is
			// what `compare` gives for zero elements.
			return y.isEmpty() ? 0 : -1;
		}
		
		@Override
		public String toString() {
			return "[]";
		}
		
		@Override
		public int hashCode() {
			// `contentHash` starts at 1 and adds nothing for zero elements, so this matches the
			// hash of any other empty sequence.
			return 1;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equal to every empty `FloatIndexable`, whatever its class.
			return o instanceof FloatIndexable && (((FloatIndexable) o).isEmpty());
		}
		
		@Override
		public void forEach(Consumer<? super Float> consumer) {
			// nothing to do
		}
		
		@Override
		public int compareTo(Object o) {
			return compareVector((FloatIndexable) o);
		}
	};

	float get(int index);

	default boolean isEmpty() {
		return this.size() == 0;
	}

	@Override
	default FloatIterator floatIterator() {
		// `size()` is read once here, so the iterator covers the length as it was when it was
		// created.
		return rangeIterator(0, this.size());
	}

	/**
	 * Iterates the half-open range [from, to) through `get`; bounds against `size` are not checked
	 * here, only by `get`. Example: from 2, to 5 yields `get(2)`, `get(3)`, `get(4)`, then
	 * `nextFloat` throws `NoSuchElementException`.
	 */
	default FloatIterator rangeIterator(int from, int to) {
		final int fromIndex = from;
		return new FloatIterator() {

			private int cursor = fromIndex;

			@Override
			public float nextFloat() {
				if (this.cursor >= to) {
					throw new NoSuchElementException(
							String.format("Index %s out of allowed range [%d, %d[!", this.cursor, fromIndex, to));
				}
				return FloatIndexable.this.get(this.cursor++);
			}

			@Override
			public boolean hasNext() {
				return this.cursor < to;
			}
		};
	}

	@Override
	default Iterator<Float> iterator() {
		return listIterator();
	}

	/**
	 * Unlike `rangeIterator`, this one reads `size()` on every step; remove, set and add all
	 * throw, because the sequence is read-only.
	 */
	default ListIterator<Float> listIterator() {
		return new ListIterator<Float>() {

			private int index = 0;

			@Override
			public boolean hasNext() {
				return this.index < FloatIndexable.this.size();
			}

			@Override
			public Float next() {
				if (index >= FloatIndexable.this.size())
					throw new NoSuchElementException("index: " + this.index);
				return FloatIndexable.this.get(this.index++);
			}

			@Override
			public boolean hasPrevious() {
				return index > 0;
			}

			@Override
			public Float previous() {
				if (this.index == 0)
					throw new NoSuchElementException("index: -1");
				// Decrements before reading, so right after `next()` returned element i,
				// `previous()` returns element i again.
				return FloatIndexable.this.get(--this.index);
			}

			@Override
			public int nextIndex() {
				return this.index;
			}

			@Override
			public int previousIndex() {
				return this.index - 1;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void set(Float e) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void add(Float e) {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns a view without copying: reads go to this sequence's `get` shifted by fromIndex.
	 * Example: `slice(2, 5)` on ten elements has size 3, and its `get(0)` is `get(2)`.
	 */
	default FloatIndexableBase slice(int fromIndex, int toIndex) {
		if (fromIndex < 0)
			throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
		if (toIndex > size())
			throw new IndexOutOfBoundsException("toIndex = " + toIndex);
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
		final int sliceSize = toIndex - fromIndex;
		return sliceSize == 0 ? EMPTY : new FloatIndexableBase() {

			@Override
			public int size() {
				return sliceSize;
			}

			@Override
			public float get(int index) {
				if (index >= sliceSize)
					throw new IndexOutOfBoundsException("No such element: " + index);
				return FloatIndexable.this.get(index + fromIndex);
			}

			@Override
			public FloatIndexableBase slice(int from, int to) {
				if (from < 0)
					throw new IndexOutOfBoundsException("fromIndex = " + from);
				if (to > sliceSize)
					throw new IndexOutOfBoundsException("toIndex = " + to);
				if (from > to)
					throw new IllegalArgumentException("fromIndex(" + from + ") > toIndex(" + to + ")");
				return FloatIndexable.this.slice(fromIndex + from, fromIndex + to);
			}
		};
	}

	default FloatIndexableBase sliceFrom(int index) {
		return slice(Indexes.checkIndex(index, this), size());
	}

	/**
	 * Empty input returns the shared empty array; otherwise a new array is filled by `copyTo`.
	 */
	default float[] toArray() {
		if (isEmpty()) {
			return EmptyArrays.EMPTY_FLOATS;
		}
		float[] array = new float[size()];
		copyTo(array, 0);
		return array;
	}

	default int copyTo(float[] target, int offset) {
		return copyTo(target, offset, 0, this.size());
	}

	/**
	 * Writes count elements starting at from into target starting at offset, and returns the
	 * offset after the last write. Example: `copyTo(t, 3, 1, 2)` writes `get(1)` and `get(2)` to
	 * t[3] and t[4] and returns 5.
	 */
	default int copyTo(float[] target, int offset, int from, int count) {
		FloatIterator it = this.rangeIterator(from, from+count);
		while (it.hasNext()) {
			target[offset++] = it.nextFloat();
		}
		return offset;
	}

	/**
	 * Overrides `toArray` and the two-argument `copyTo` to write the single value directly; the
	 * four-argument `copyTo` keeps the iterator-based default.
	 */
	static FloatIndexableBase singleton(float value) {
		final float single = value;
		return new FloatIndexableBase() {

			@Override
			public int size() {
				return 1;
			}

			@Override
			public float get(int index) {
				if (index != 0) {
					throw new IndexOutOfBoundsException(String.format("Index %d for indexable of size 1!", index));
				}
				return single;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public float[] toArray() {
				return new float[] { single };
			}

			@Override
			public int copyTo(float[] target, int offset) {
				target[offset] = single;
				return offset + 1;
			}

		};
	}

	/**
	 * Writes the first element, then each later one prefixed by a comma, so two elements 1 and 2.5
	 * give "[1.0,2.5]".
	 */
	static String describe(FloatIndexable y) {
		if (y.isEmpty()) {
			return "[]";
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append('[').append(y.get(0));
			FloatIterator it = y.sliceFrom(1).floatIterator();
			while (it.hasNext()) {
				builder.append(',').append(it.nextFloat());
			}
			builder.append(']');
			return builder.toString();
		}
	}

	static boolean contentEquals(FloatIndexable y, FloatIndexable other) {
		return contentEquals(y, other, FloatBiTester.defaultFloatEquality);
	}

	/**
	 * Returns true at once for the same instance and false on differing sizes; otherwise each
	 * boxed pair goes to the tester, and the result is true only if both iterators end together.
	 */
	static boolean contentEquals(FloatIndexable y, FloatIndexable other, FloatBiTester tester) {
		if (y == other) {
			return true;
		} else if (y.size() != other.size()) {
			// the list classes might be different, but the sizes must be the same.
			return false;
		} else {
			// element-wise test for equality
			FloatIterator it1 = y.floatIterator();
			FloatIterator it2 = other.floatIterator();
			while (it1.hasNext() && it2.hasNext()) {
				if (!tester.testFloats(it1.nextBoxed(), it2.nextBoxed())) {
					return false;
				}
			}
			return !(it1.hasNext() || it2.hasNext());
		}
	}

	/**
	 * Any argument that is not a `FloatIndexable`, including null, gives false.
	 */
	static boolean contentEquals(FloatIndexable y, Object o) {
		if (o instanceof FloatIndexable) {
			return contentEquals(y, (FloatIndexable) o);
		}
		return false;
	}

	/**
	 * Lexicographic order using `Float.compare`, so NaN sorts above every other value and -0f
	 * below 0f. A proper prefix sorts first: [1,2] against [1,2,3] gives -1.
	 */
	static int compare(FloatIndexable y, FloatIndexable other) {
		FloatIterator it1 = y.floatIterator();
		FloatIterator it2 = other.floatIterator();
		while (it1.hasNext() && it2.hasNext()) {
			int compare = Float.compare(it1.nextFloat(), it2.nextFloat());
			if (compare != 0) {
				return compare;
			}
		}
		return it1.hasNext() ? 1 : (it2.hasNext() ? -1 : 0);
	}

	/**
	 * Same 31-based polynomial as `List.hashCode`, with `DoubleUtil.hashFloat` per element; a
	 * single element hashing to h gives 31 + h.
	 */
	static int contentHash(FloatIndexable y) {
		int hash = 1;
		FloatIterator it = y.floatIterator();
		while (it.hasNext()) {
			hash = 31 * hash + DoubleUtil.hashFloat(it.nextBoxed().floatValue());
		}
		return hash;
	}

	/**
	 * Gives every subclass content-based `equals`, `hashCode`, `toString` and ordering.
	 * `compareTo` casts its argument, so a non-`FloatIndexable` throws `ClassCastException`, and
	 * `compareVector` rejects null through `requireNonNull`.
	 */
	abstract class FloatIndexableBase implements Comparable<Object>, FloatIndexable {

		public int compareVector(FloatIndexable other) {
			Objects.requireNonNull(other);
			return FloatIndexable.compare(this, other);
		}

		@Override
		public int hashCode() {
			return FloatIndexable.contentHash(this);
		}

		@Override
		public boolean equals(Object o) {
			return FloatIndexable.contentEquals(this, o);
		}

		@Override
		public String toString() {
			return FloatIndexable.describe(this);
		}
		
		@Override
		public int compareTo(Object o) {
			return compareVector((FloatIndexable) o);
		}
	}

}
