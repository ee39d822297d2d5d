package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

/**
 * Static methods for creating a indexed collection based on trie data structure.
 * 
 * The imnutable class {@link IntIndexableBase} provides methods to add elements efficiently.
 * 
 *
 */
class PersistentIntList {

	/**
	 * Shared by every empty result of of and fromIndexable, and by a split whose left part is
	 * empty.
	 */
	private static IntIndexableBase EMPTY = new IntIndexableBase() {

		// Inserting into the empty indexable is allowed only at index 0 and yields a one-element
		// leaf.
		@Override
		public IntIndexableBase insert(int index, int value) {
			if (index != 0) {
				throw new IndexOutOfBoundsException("Cannot add outside range [0,0] but index is " + index + "!");
			}
			return new IntLeaf(value);
		}

		/**
		 * An empty Indexable can always insert an element at index zero.
		 * 
		 * The returned element is a leaf holding just the provided element.
		 * 
		 */
		@Override
		public IntIndexableBase tryInsert(int index, int value) {
			return insert(index, value);
		}

		/**
		 * Empty indexable.
		 */
		@Override
		public int size() {
			return 0;
		}

		/**
		 * Zero size.
		 */
		@Override
		public int getInt(int index) {
			throw new IndexOutOfBoundsException("No element to get in empty indexable!");
		}

		/**
		 * Does nothing.
		 */
		@Override
		public int copyInto(int[] target, int offset) {
			// nothing to do.
			return offset;
		}

		/**
		 * Does nothing.
		 */
		@Override
		public int copyRangeInto(int[] target, int offset, int from, int count) {
			// nothing to do.
			return offset;
		}

		/**
		 * Empty array.
		 */
		@Override
		public int[] toIntArray() {
			return EmptyArrays.EMPTY_INTS;
		}

		/**
		 * Since no element is stored in this node, it is never full.
		 */
		@Override
		public boolean isFull() {
			return false;
		}

		/**
		 * Capacity of a single leaf.
		 */
		@Override
		public long empty() {
			// Reports the capacity of one leaf, so a branch holding an empty node still gets
			// capacity 4096.
			return 64;
		}

		@Override
		public String toString() {
			return "[]";
		}

	};

	/**
	 * A count of up to 64 fits one leaf, which copies the range [from, from+count) out of values.
	 */
	static IntIndexableBase fromArray(int[] values, int from, int count) {
		// The leaf copies the range, so the caller may change values afterwards.
		if (count <= 64) {
			return new IntLeaf(values, from, count);
		} else {
			// calculate the number of elements for a single branch.
			int chunk = 64;
			// For example, count 100 keeps chunk 64, giving leaves of 64 and 36, and count 5000
			// takes chunk 4096, giving nodes of 4096 and 904.
			for (int next = 4096; next < count; next = Integer.MAX_VALUE/chunk >= 64 ? 64*chunk : Integer.MAX_VALUE) {
				// The loop ends with chunk < count <= 64*chunk, and the Integer.MAX_VALUE step
				// ends it before 64*chunk can overflow an int.
				chunk = next;
			}
			// Since chunk < count <= 64*chunk, this makes between 2 and 64 nodes, so no branch
			// gets more than 64 children.
			IntIndexableBase[] nodes = new IntIndexableBase[(count + chunk - 1) / chunk];
			int n = 0;
			int i = 0;
			// The i >= 0 test stops the loop if i += chunk overflows. The loop always leaves
			// between 1 and chunk elements for the last node.
			for (i = 0; i < count - chunk && i >= 0; i += chunk) {
				// Every node but the last holds exactly chunk elements.
				nodes[n++] = fromArray(values, from + i, chunk);
			}
			nodes[n] = fromArray(values, from + i, count - i);
			return new IntBranch(nodes);
		}
	}

	/**
	 * Empty input gives the shared EMPTY. Up to 64 values are wrapped in a leaf without copying,
	 * so the caller must not modify the array afterwards.
	 */
	static IntIndexableBase of(int... values) {
		int length = values.length;
		if (length == 0) {
			return EMPTY;
		} else if (length <= 64) {
			return new IntLeaf(values);
		} else {
			return fromArray(values, 0, length);
		}
	}

	/**
	 * Works like fromArray, but reads through slice and suffix of the list.
	 */
	static IntIndexableBase fromIndexable(IntList list) {
		if (list.isEmpty()) {
			return EMPTY;
		}
		int size = list.size();
		if (size <= 64) {
			return new IntLeaf(list.toIntArray());
		}
		// calculate the number of elements for a single branch.
		int chunk = 64;
		for (int next = 4096; next < size; next = Integer.MAX_VALUE/chunk >= 64 ? 64*chunk : Integer.MAX_VALUE) {
			chunk = next;
		}
		IntIndexableBase[] nodes = new IntIndexableBase[(size + chunk - 1) / chunk];
		int n = 0;
		int i;
		for (i = 0; i >= 0 && i < size - chunk; i += chunk) {
			// Same split as fromArray: full chunks first, then the rest, 1 to chunk elements, in
			// the last node.
			nodes[n++] = fromIndexable(list.subList(i, i + chunk));
		}
		nodes[n] = fromIndexable(list.suffix(i));
		return new IntBranch(nodes);
	}

	/**
	 * A chain of nodes.
	 * 
	 */
	private static class IntBranch extends IntIndexableBase {

		private final int length;
		// capacity is 64 times the largest capacity of the children
		private final long capacity;
		private final IntChild[] children;

		/**
		 * Each child's offset is the number of elements in the children before it. Capacity is 64
		 * times the largest child capacity and at least 64, so a branch of leaves reports 4096.
		 */
		public IntBranch(IntIndexableBase... nodes) {
			// Children are stored in order, so offsets ascend. Empty nodes take an offset but
			// cover no index.
			this.children = new IntChild[nodes.length];
			int i = 0;
			long maxEmpty = 64;
			int length = 0;
			for (IntIndexableBase node : nodes) {
				children[i++] = new IntChild(length, node);
				length += node.size();
				maxEmpty = Math.max(maxEmpty, node.empty());
			}
			this.length = length;
			this.capacity = 64*maxEmpty;
		}

		@Override
		public IntIndexableBase insert(int index, int value) {
			// Checked first, since one more element would not fit in an int size.
			if (this.length == Integer.MAX_VALUE) {
				throw new RuntimeException("Size is becoming too large for 32bit integer!");
			}
			// Index equal to length is allowed and means an append.
			if (index < 0 || index > this.length) {
				throw new IndexOutOfBoundsException(
						String.format("Index %d is out of range [0,%d]!", index, this.length));
			}
			// check if it fits into a child
			IntIndexableBase inserted = tryInsert(index, value);
			// If no child or neighbour takes the value, an append puts this whole branch under a
			// new branch, one level deeper. A middle insert into a branch of 64 children is
			// rebuilt flat only when all its elements would fit within one child's capacity
			// (capacity/64). Otherwise the holding child is split.
			if (inserted != null) {
				// the value fits perfectly into the child or one of its neighbors!
				return inserted;
			} else if (index == this.length) {
				// insert to the end, but the node is full.
				return new IntBranch(this, new IntLeaf(value));
			}
			// We know the index is ok, but the child would be too large.
			if (children.length == 64 && length <= 33554431 && length < capacity/64) {
				// all branches are used but the node holds few elements: rebuild it with the value inserted.
				return insertShifted(index, value);
			}
			// So we need to split a child without moving other children.
			// find a spot where the index fits into.
			int childIndex = findChildIndex(index);
			IntChild child = children[childIndex];
			int localIndex = index - child.offset;
			// The child is split at localIndex: head keeps the elements before it, and middle
			// holds the new value followed by the rest of the child.
			IntIndexableBase head = fromIndexable(child.node.prefix(localIndex));
			// When localIndex is 0 the prefix is empty, so head is the shared EMPTY node.
			final IntList tail = child.node.suffix(localIndex);
			final int resultSize = tail.size()+1;
			final int insertedValue = value;
			// Position 0 is the inserted value and position k is tail element k-1, so the size is
			// the tail size plus one.
			IntIndexableBase middle = fromIndexable(new IntList.AbstractIntList() {
				
				@Override
				public int size() {
					return resultSize;
				}
				
				@Override
				public int getInt(int k) {
					return k == 0 ? insertedValue : tail.getInt(k-1);
				}
				
				@Override
				public int copyRangeInto(int[] target, int offset, int from, int count) {
					// Position 0 of the virtual list is the new value, so a range starting at 0
					// writes it first and reads the rest from the tail at 0. Any other start reads
					// the tail one position back.
					if (from == 0) {
						target[offset++] = insertedValue;
						if (count > 1) {
							offset = tail.copyRangeInto(target, offset, 0, count-1);
						}
					} else if (count > 0) {
						offset = tail.copyRangeInto(target, offset, from-1, count);
					}
					return offset;
				}
			});
			// nodes keeps children.length slots: head replaces the split child and the old last
			// child is moved out, which leaves one slot for middle.
			IntIndexableBase[] nodes = new IntIndexableBase[children.length];
			for (int k = 0; k < childIndex; k++) {
				nodes[k] = children[k].node;
			}
			nodes[childIndex] = head;
			IntIndexableBase tailNode;
			// When the split child is the last one, middle becomes the separate tail, and nodes is
			// already completely filled.
			if (childIndex == children.length - 1) {
				tailNode = middle;
			} else {
				tailNode = children[children.length - 1].node;
				nodes[childIndex + 1] = middle;
				for (int k = childIndex + 2; k < children.length; k++) {
					nodes[k] = children[k - 1].node;
				}
			}
			// Head and middle take two slots, so the old last child moves into a second branch.
			// The rebuilt branch keeps its child count, and order is kept by the outer branch.
			return new IntBranch(new IntBranch(nodes), new IntBranch(tailNode));
		}

		/**
		 * Inserts at an index if possible.
		 * 
		 * @return null if we cannot insert into this node: This can be due to filled capacity or the end of the
		 *         indexable is reached.
		 */
		@Override
		public IntIndexableBase tryInsert(int index, int value) {
			// The child holding the index is tried first, then the successor when the index is at
			// the child's end, then the predecessor when it is at the child's start. The first
			// that accepts yields a copy with only that child replaced.
			int childIndex = findChildIndex(index);
			// For an append, findChildIndex gives the last child, so the last child is tried
			// first.
			IntChild child = children[childIndex];
			IntIndexableBase inserted = child.node.tryInsert(index-child.offset, value);
			if (inserted != null) {
				// yes! we can insert into the child!
				return replaceChild(childIndex, inserted);
			}
			if (index == child.endOffset() && childIndex < children.length-1) {
				IntChild successor = children[childIndex+1];
				IntIndexableBase successorInserted = successor.node.tryInsert(index-successor.offset, value);
				if (successorInserted != null) {
					return replaceChild(childIndex+1, successorInserted);
				}
			}
			// Inserting at a child's first position is the same as appending to its predecessor,
			// so a predecessor with room can take the value.
			if (index == child.offset && childIndex > 0) {
				IntChild predecessor = children[childIndex-1];
				IntIndexableBase predecessorInserted = predecessor.node.tryInsert(index-predecessor.offset, value);
				if (predecessorInserted != null) {
					return replaceChild(childIndex-1, predecessorInserted);
				}
			}
			// An append to the whole branch adds a new leaf while fewer than 64 children exist.
			if (index == size()) {
				// A branch of 64 children cannot take another leaf here; insert then adds a level
				// above it.
				if (children.length == 64) {
					// this node is already full
					return null;
				}
				// A branch with fewer than 64 children takes an append as a new one-value leaf
				// instead of splitting.
				return insertChild(children.length, new IntLeaf(value));
			} else if (isFull()) {
				return null;
			} else {
				return insertShifted(index, value);
			}
		}

		/**
		 * Rebuilds the whole branch from a virtual list of length+1 elements, so the cost grows
		 * with the size of this branch, not of one child.
		 */
		private IntIndexableBase insertShifted(int index, int value) {
			final int resultSize = 1+this.length;
			final int insertPos = index;
			final int insertValue = value;
			return fromIndexable(new IntList.AbstractIntList() {
				
				@Override
				public int size() {
					return resultSize;
				}
				
				// For example, inserting x at 2 into [a,b,c] reads a and b unchanged, gives x at
				// 2, and reads c at 3 from position 2.
				@Override
				public int getInt(int k) {
					// indices after the inserted position are shifted by one
					if (k < insertPos) {
						return IntBranch.this.getInt(k);
					} else if (k > insertPos) {
						return IntBranch.this.getInt(k-1);
					} else {
						return insertValue;
					}
				}
				
				@Override
				public int copyRangeInto(int[] target, int offset, int from, int count) {
					// copy with gap
					int end = from+count;
					// Part one: positions before insertPos are read unchanged from this branch.
					if (from < insertPos) {
						int min = Math.min(count, insertPos-from);
						offset = IntBranch.this.copyRangeInto(target, offset, from, min);
						count -= min;
					}
					// Part two: the new value is written only if the range covers insertPos.
					if (from <= insertPos && end > insertPos) {
						target[offset++] = insertValue;
						count--;
					}
					if (end > insertPos+1) {
						// Part three: positions after insertPos read one position back. For
						// example, inserting x at 2 into [a,b,c] and copying from 0 with count 4
						// copies a and b, writes x, then copies c from position max(-1,2) = 2 with
						// count 1.
						offset = IntBranch.this.copyRangeInto(target, offset, Math.max(from-1, insertPos), count);
					}
					return offset;
				}
			});
		}

		/**
		 * Returns a new branch and leaves this one unchanged. The constructor recomputes offsets,
		 * so a replacement of a different size shifts the later offsets.
		 */
		private IntIndexableBase replaceChild(int index, IntIndexableBase node) {
			IntIndexableBase[] nodes = new IntIndexableBase[children.length];
			for (int k = 0; k < index; k++) {
				nodes[k] = children[k].node;
			}
			nodes[index] = node;
			for (int k = index+1; k < nodes.length; k++) {
				nodes[k] = children[k].node;
			}
			return new IntBranch(nodes);
		}

		/**
		 * Does not check the 64-child limit; tryInsert checks it before appending.
		 */
		private IntIndexableBase insertChild(int index, IntIndexableBase node) {
			IntIndexableBase[] nodes = new IntIndexableBase[children.length+1];
			for (int k = 0; k < index; k++) {
				nodes[k] = children[k].node;
			}
			nodes[index] = node;
			for (int k = index+1; k < nodes.length; k++) {
				nodes[k] = children[k-1].node;
			}
			return new IntBranch(nodes);
		}

		/**
		 * Maps an element index to the child that holds it. Children are ordered by offset, so the
		 * search halves on offset until index falls in [offset, offset+size).
		 */
		private int findChildIndex(int index) {
			// The append position lies in no child's range, so it maps to the last child, where an
			// append or an exclusive range end belongs.
			if (index == this.length) {
				return children.length - 1;
			} else {
				// find the child by binary search over the children
				int lo = 0, hi = children.length;
				while (hi > lo - 1) {
					int child = (hi + lo) / 2;
					IntChild node = children[child];
					if (index < node.offset) {
						hi = child;
					} else if (index < node.offset + node.node.size()) {
						return child;
					} else {
						lo = child + 1;
					}
				}
				// if no element matches exactly, return the index where it would need to be inserted.
				return lo;
			}
		}

		@Override
		public int size() {
			return this.length;
		}

		@Override
		public int getInt(int index) {
			// Unlike insert, index equal to length is out of range here.
			if (index < 0 || index >= this.length) {
				throw new IndexOutOfBoundsException(
						String.format("Index %d is out of range [0,%d[!", index, this.length));
			}
			IntChild child = children[findChildIndex(index)];
			int localIndex = index - child.offset;
			return child.node.getInt(localIndex);
		}

		@Override
		public Iterator<Integer> iterator() {
			return intIterator();
		}

		/**
		 * @param from Start index
		 * @param to   End index (exclusive)
		 * @return OfInt iterator for the range [from, to)
		 */
		@Override
		public PrimitiveIterator.OfInt intIteratorRange(int from, int to) {
			// A single child has offset 0, so from and to need no shift.
			if (children.length == 1) {
				// simply iterate over single child.
				return children[0].node.intIteratorRange(from, to);
			}
			int startChild = findChildIndex(from);
			// to is exclusive; when it equals a child's offset, that child contributes the empty
			// range (0,0).
			int endChild = findChildIndex(to);
			IntChild first = children[startChild];
			if (startChild == endChild) {
				// we are in the same child
				return first.node.intIteratorRange(from - first.offset, to - first.offset);
			} else {
				// One iterator is made for each child the range touches, first and last included.
				Collection<PrimitiveIterator.OfInt> iteratorCollection = new ArrayList<>(endChild - startChild + 1);
				// The first child is read from the local start up to its own end.
				iteratorCollection.add(first.node.intIteratorRange(from - first.offset, first.node.size()));
				for (int k = startChild + 1; k < endChild; k++) {
					iteratorCollection.add(children[k].node.intIterator());
				}
				IntChild last = children[endChild];
				iteratorCollection.add(last.node.intIteratorRange(0, to - last.offset));
				Iterator<PrimitiveIterator.OfInt> iter = iteratorCollection.iterator();

				// Exhausted iterators are skipped right after each nextInt, so hasNext only tests
				// current for null.
				return new PrimitiveIterator.OfInt() {

					private PrimitiveIterator.OfInt current = iter.hasNext() ? iter.next() : null;

					@Override
					public int nextInt() {
						if (current == null) {
							throw new NoSuchElementException("Cannot iterate past the end!");
						}
						// point to the next element.
						int nextInt = current.nextInt();
						// skip exhausted iterators
						while (!current.hasNext()) {
							if (!iter.hasNext()) {
								current = null;
								break;
							} else {
								current = iter.next();
							}
						}
						return nextInt;
					}

					@Override
					public boolean hasNext() {
						return current != null;
					}
				};
			}
		}

		@Override
		public int copyInto(int[] target, int offset) {
			for (IntChild child : children) {
				offset = child.node.copyInto(target, offset);
			}
			return offset;
		}

		@Override
		public int copyRangeInto(int[] target, int offset, int from, int count) {
			// copy using block copy of low level implementations
			// calculate the ranges
			int start = from;
			// end is exclusive. For example, with two children of 64 and from 60, count 10, this
			// copies 4 values from child 0 and 6 from child 1.
			int end = from + count;
			int startChild = findChildIndex(start);
			// When end equals this branch's length, endChild is the last child. When end equals a
			// child's offset, that child is endChild and gives 0 values.
			int endChild = findChildIndex(end);
			if (startChild == endChild) {
				// within one node it is easy
				IntChild child = children[startChild];
				return child.node.copyRangeInto(target, offset, from - child.offset, count);
			} else {
				// add the first node.
				IntChild first = children[startChild];
				int s = from - first.offset;
				// The first child is copied from s up to its own end; only the last child is cut
				// short.
				int result = first.node.copyRangeInto(target, offset, s, first.node.size() - s);
				for (int k = startChild + 1; k < endChild; k++) {
					// the nodes in between can be copied completely.
					result = children[k].node.copyInto(target, result);
				}
				IntChild last = children[endChild];
				// end - last.offset may be 0, which copies nothing.
				return last.node.copyRangeInto(target, result, 0, end - last.offset);
			}
		}

		@Override
		public boolean isFull() {
			// fewer than the maximum number of branches counts as full;
			// otherwise the node is full only if all children are full.
			if (children.length < 64) {
				return true;
			} else {
				for (IntChild child : children) {
					if(!child.node.isFull()) {
						return false;
					}
				}
				return true;
			}
		}

		@Override
		public long empty() {
			return capacity;
		}

		@Override
		public String toString() {
			return IntList.formatIntList(this);
		}

	}

	/**
	 * offset is the position of the node's first element within its parent branch, and endOffset
	 * is exclusive.
	 */
	private static class IntChild {

		private final int offset;
		private final IntIndexableBase node;

		public IntChild(int offset, IntIndexableBase node) {
			this.offset = offset;
			this.node = node;
		}

		public int endOffset() {
			return offset + this.node.size();
		}

	}

	/**
	 * Holds at most 64 values; insertion into a full leaf splits it instead of growing it.
	 */
	private static class IntLeaf extends IntIndexableBase {

		private final int[] values;

		/**
		 * The given array is kept as is, not copied.
		 */
		public IntLeaf(int... values) {
			this.values = values;
		}

		public IntLeaf(int[] source, int from, int count) {
			// The range is copied, so the leaf does not share the source array.
			this.values = Arrays.copyOfRange(source, from, from + count);
		}

		/**
		 * Builds first followed by count elements of source; the split in insert uses it for the
		 * right half.
		 */
		public IntLeaf(int first, int[] source, int from, int count) {
			this.values = new int[count + 1];
			values[0] = first;
			System.arraycopy(source, from, values, 1, count);
		}

		/**
		 * Inserts a value before an index.
		 * 
		 */
		@Override
		public IntIndexableBase insert(int index, int value) {
			if (index < 0 || index > this.values.length) {
				throw new IndexOutOfBoundsException(
						String.format("Index %d is out of range [0,%d]!", index, this.values.length));
			}
			// A full leaf never grows past 64. An insert either adds a new leaf at the back or
			// splits the leaf in two under a new branch.
			if (this.values.length == 64) {
				// we cannot any more insert into this leaf
				if (index == 64) {
					// we might also simply insert at the back of this leaf
					return new IntBranch(this, new IntLeaf(value));
				}
				// For example, splitting a full leaf at index 10 gives a leaf of 10 values and a
				// leaf of 55: the new value plus the 54 that followed.
				return new IntBranch(new IntLeaf(values, 0, index), new IntLeaf(value, values, index, values.length - index));
			} else {
				// Insert 1 into 3,4  further gives 3,1,4
				int[] newValues = new int[this.values.length+1];
				// The guards skip zero-length copies at the two ends: index 0 has no head and
				// index equal to length has no tail.
				if (index > 0) {
					System.arraycopy(this.values, 0, newValues, 0, index);
				}
				newValues[index] = value;
				if (index < this.values.length) {
					System.arraycopy(this.values, index, newValues, index + 1, this.values.length - index);
				}
				return new IntLeaf(newValues);
			}
		}

		/**
		 * Inserts at an index if possible.
		 * 
		 * @return null if we cannot insert into this leaf.
		 */
		@Override
		public IntIndexableBase tryInsert(int index, int value) {
			// delegate this call to #insert, since we only need index-bounds control once.
			return values.length < 64 ? insert(index, value) : null;
		}

		@Override
		public int size() {
			return values.length;
		}

		@Override
		public int getInt(int index) {
			if (index < 0 || index >= values.length) {
				throw new IndexOutOfBoundsException(
						String.format("Index %d out of range [0,%d[!", index, values.length));
			}
			return values[index];
		}

		@Override
		public int copyInto(int[] target, int offset) {
			System.arraycopy(values, 0, target, offset, values.length);
			// Returns the next free position in target, as every copy method does, so calls can be
			// chained.
			return offset + values.length;
		}

		@Override
		public int copyRangeInto(int[] target, int offset, int from, int count) {
			// There is no bounds check here beyond System.arraycopy, which throws
			// IndexOutOfBoundsException for a bad range.
			System.arraycopy(values, from, target, offset, count);
			// For example, from 2 with count 3 at offset 10 copies values[2..4] into
			// target[10..12] and returns 13.
			return offset + count;
		}

		@Override
		public int[] toIntArray() {
			// Returns a copy, so callers cannot change the leaf's array.
			return values.clone();
		}

		@Override
		public boolean isFull() {
			return this.values.length == 64;
		}

		@Override
		public long empty() {
			return 64;
		}

		@Override
		public String toString() {
			return IntList.formatIntList(this);
		}

	}

	/**
	 * The private constructor lets only classes nested in PersistentIntList extend this type.
	 */
	abstract static class IntIndexableBase extends IntList.AbstractIntList implements PathChain {

		/**
		 * Leaves, branches and EMPTY are the only node kinds, so every insert path can rely on
		 * their capacity rules.
		 */
		private IntIndexableBase() {}

		/**
		 * Capacity of the node: 64 for a leaf, and 64 times the largest child capacity for a
		 * branch.
		 */
		public abstract long empty();

		/**
		 * Returns a new node containing the value, or null when this node has no room. insert
		 * always inserts and adds levels when needed.
		 */
		public abstract IntIndexableBase tryInsert(int index, int value);

		@Override
		public abstract IntIndexableBase insert(int index, int value);

		/**
		 * Tells whether tryInsert must answer null because the node has no room left.
		 */
		public abstract boolean isFull();

		/**
		 * Writes count elements, starting at position from of this node, into target at offset,
		 * and returns offset + count.
		 */
		@Override
		public abstract int copyRangeInto(int[] target, int offset, int from, int count);
	}

}
