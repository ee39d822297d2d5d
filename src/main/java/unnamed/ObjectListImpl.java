/*
 * Implements an immutable list of objects as a tree: leaves hold up to 64 elements in an array,
 * and branches hold up to 64 children, each tagged with the index where it starts. Updates build
 * new nodes and share unchanged children rather than changing existing ones. Insertion first asks
 * the tree to absorb the item through tryAdd, which returns null when no room is found. add then
 * grows the tree by one level, splits a child, or rebuilds the whole list from a view. The
 * factories of, fromRange and copyOf cut input into blocks whose size is a power of 64, so any
 * branch they build has at most 64 children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

class ObjectListImpl {
    /**
     * Shared empty vector that empty() returns for every element type; its tryAdd never returns
     * null because the only valid insertion always fits.
     */
    private static VectorBase<Object> EMPTY = new VectorBase<>() {
        @Override
        public VectorBase<Object> add(int index, Object item) {
            // The only valid position in an empty list is 0, and the first item becomes a
            // one-element leaf.
            if (index != 0) {
                throw new IndexOutOfBoundsException("Cannot add outside range [0,0] but index is " + index + "!");
            }
            return new LeafVector<>(item);
        }

        @Override
        public VectorBase<Object> tryAdd(int index, Object item) {
            // An empty vector always has room, so the result is never null and add's range check
            // still applies.
            return add(index, item);
        }

        @Override
        public VectorBase<Object> remove(int index) {
            throw new IndexOutOfBoundsException("No element to remove in empty indexable!");
        }

        @Override
        public VectorBase<Object> replace(int index, Object item) {
            throw new IndexOutOfBoundsException("No element to set in empty indexable!");
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Object get(int index) {
            throw new IndexOutOfBoundsException("No element to get in empty indexable!");
        }

        @Override
        public Object[] toArray() {
            return EmptyArrays.EMPTY_OBJECTS;
        }

        @Override
        public int copyInto(Object[] array, int offset, int start, int count) {
            // Nothing to copy, so the write position is returned as given.
            return offset;
        }

        @Override
        public boolean isFull() {
            return false;
        }

        @Override
        public long capacity() {
            // Same capacity as a single leaf.
            return 64;
        }

        @Override
        public String toString() {
            return "[]";
        }
    };

    /**
     * Bottom level of the tree: a flat array of at most 64 elements that is replaced as a whole on
     * each change.
     */
    private static class LeafVector<T> extends VectorBase<T> {
        private final Object[] elements;

        @SafeVarargs
        public LeafVector(T... items) {
            // Keeps the passed array itself as storage, with no copy.
            elements = items;
        }

        public LeafVector(T[] array, int start, int count) {
            // Copies elements start to start+count−1, so a count of 0 gives a leaf with no
            // elements.
            elements = Arrays.copyOfRange(array, start, start + count);
        }

        public LeafVector(T item, T[] array, int start, int count) {
            // Builds item followed by count elements of array from start; used for the right half
            // when a full leaf splits.
            elements = new Object[count + 1];
            elements[0] = item;
            System.arraycopy(array, start, elements, 1, count);
        }


        @Override
        public VectorBase<T> add(int index, T item) {
            if (index >= 0 && index <= elements.length) {
                // A full leaf cannot grow, so it turns into a two-child branch. For index 64 the
                // old leaf stays whole and the item forms a new leaf. Otherwise, for example at
                // index 10, the left leaf keeps elements 0–9 and the right leaf holds the item
                // plus the other 54.
                if (elements.length == 64) {
                    if (index == 64) {
                        return new BranchVector<>(this, new LeafVector<>(item));
                    }
                    return new BranchVector<>(new LeafVector<>((T[]) elements, 0, index), new LeafVector<>(item, (T[]) elements, index, elements.length - index));
                } else {
                    // Room left: copy into an array one longer, leaving a gap at index for the
                    // item.
                    Object[] grown = new Object[elements.length + 1];
                    if (index > 0) {
                        System.arraycopy(elements, 0, grown, 0, index);
                    }
                    grown[index] = item;
                    if (index < elements.length) {
                        System.arraycopy(elements, index, grown, index + 1, elements.length - index);
                    }
                    return new LeafVector<>((T[]) grown);
                }
            } else {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d]!", index, elements.length));
            }
        }

        @Override
        public VectorBase<T> replace(int index, T item) {
            if (index < 0 || index >= elements.length) {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d]!", index, elements.length));
            } else if (item == elements[index]) {
                return this;
            } else {
                Object[] copy = elements.clone();
                copy[index] = item;
                return new LeafVector<>((T[]) copy);
            }
        }


        @Override
        public VectorBase<T> tryAdd(int index, T item) {
            // Null tells the caller that this leaf is full and the item must go elsewhere; below
            // 64 elements add always succeeds.
            return elements.length < 64 ? add(index, item) : null;
        }

        @Override
        public VectorBase<T> remove(int index) {
            int length = elements.length;
            if (index < 0 || index >= length) {
                throw new IndexOutOfBoundsException(String.format("Index %d out of range [0,%d[!", index, elements.length));
            } else if (length == 1) {
                return ObjectListImpl.empty();
            } else if (index == length - 1) {
                // Dropping the last element needs only a truncated copy.
                return new LeafVector<>((T[]) Arrays.copyOf(elements, length - 1));
            } else {
                // Middle removal: copy the elements before index, then shift those after it left
                // by one.
                Object[] shrunk = new Object[length - 1];
                if (index > 0) {
                    System.arraycopy(elements, 0, shrunk, 0, index);
                }
                if (index < length - 1) {
                    System.arraycopy(elements, index + 1, shrunk, index, length - index - 1);
                }
                return new LeafVector<>((T[]) shrunk);
            }
        }

        @Override
        public int size() {
            return elements.length;
        }

        @Override
        public T get(int index) {
            if (index < 0 || index >= elements.length) {
                throw new IndexOutOfBoundsException(String.format("Index %d out of range [0,%d[!", index, elements.length));
            }
            return (T) elements[index];
        }

        @Override
        public int copyInto(T[] array, int offset, int start, int count) {
            // Indexes are not checked here; System.arraycopy throws on out-of-range values.
            // Returns the next free position in the target.
            System.arraycopy(elements, start, array, offset, count);
            return offset + count;
        }

        @Override
        public boolean isFull() {
            return elements.length == 64;
        }

        @Override
        public long capacity() {
            return 64;
        }

        @Override
        public String toString() {
            return IndexableFormatter.describe(this);
        }
    }

    /**
     * Inner node holding child vectors, each paired with the index at which its elements start, so
     * a lookup is a binary search over offsets.
     */
    private static class BranchVector<T> extends VectorBase<T> {
        private static class ChildSlot<T> {
            /**
             * Index of the child's first element within the parent, equal to the total size of all
             * earlier children.
             */
            private final int offset;
            private final VectorBase<T> subVector;

            public ChildSlot(int startIndex, VectorBase<T> subVector) {
                offset = startIndex;
                this.subVector = subVector;
            }

            /**
             * One past the child's last index, which is also the next child's offset.
             */
            public int endIndex() {
                return offset + subVector.size();
            }
        }

        private final int totalSize;
        private final long maxCapacity;
        private final ChildSlot[] children;

        public BranchVector(VectorBase<T>... blocks) {
            children = new ChildSlot[blocks.length];
            // Offsets accumulate child sizes: children of 64, 64 and 10 elements start at 0, 64
            // and 128, for a total of 138. Leaves report 64, so a branch of leaves gets capacity
            // 4096, and a branch of such branches gets 262144.
            long maxCap = 64;
            int i = 0, offset = 0;
            for (VectorBase block : blocks) {
                children[i++] = new ChildSlot<>(offset, block);
                offset += block.size();
                maxCap = Math.max(maxCap, block.capacity());
            }
            totalSize = offset;
            maxCapacity = 64 * maxCap;
        }

        @Override
        public VectorBase<T> add(final int index, final T item) {
            // The size is an int, so one more element would overflow it.
            if (this.totalSize == Integer.MAX_VALUE) {
                throw new RuntimeException("Size is becoming too large for 32bit integer!");
            } else if (index < 0 || index > totalSize) {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d]!", index, totalSize));
            } else {
                {
                    // First try to fit the item without growing the tree; null means no child or
                    // neighbour had room.
                    VectorBase tried = tryAdd(index, item);
                    if (tried != null) {
                        return tried;
                    } else if (index == totalSize) {
                        return new BranchVector<>(this, new LeafVector<>(item));
                    }
                }
                // All 64 slots are used, yet there are fewer elements than a single child can hold
                // (maxCapacity/64 is the largest child capacity), so the tree is sparse. It is
                // rebuilt as a packed tree that includes the item, instead of being split.
                if (children.length == 64 && totalSize <= 0x1FFFFFF && totalSize < maxCapacity / 64) {
                    return insertAt(index, item);
                }
                // Otherwise split the child holding index into its prefix before the local
                // position and a new vector of the item followed by that child's suffix.
                int slot = childIndexFor(index);
                ChildSlot<T> childSlot = (ChildSlot<T>) children[slot];
                int local = index - childSlot.offset;
                VectorBase<T> left = copyOf(childSlot.subVector.prefix(local));
                ListLike<T> tail = childSlot.subVector.suffix(local);
                int tailSize = tail.size() + 1;
                // View of tailSize elements: the item at 0, then the tail shifted up by one.
                VectorBase<T> right = copyOf(new ListLike.Base<T>() {
                    @Override
                    public int size() {
                        return tailSize;
                    }

                    @Override
                    public T get(int i) {
                        return i == 0 ? item : tail.get(i - 1);
                    }

                    @Override
                    public int copyInto(T[] array, int offset, int start, int count) {
                        // View index i maps to tail index i−1. Start 0, count 3 writes the item,
                        // then tail elements 0 and 1. Start 2, count 2 reads tail elements 1 and
                        // 2. The offset the tail returns is ignored, and count is added instead.
                        if (start == 0) {
                            array[offset++] = item;
                            count--;
                        } else {
                            start--;
                        }
                        if (count > 0) {
                            tail.copyInto(array, offset, start, count);
                            offset += count;
                        }
                        return offset;
                    }
                });
                // The split yields one more piece than there are slots. blocks keeps the first
                // children.length pieces, and the final piece, either right or the old last child,
                // goes to rest.
                VectorBase<T>[] blocks = new VectorBase[children.length];
                for (int i = 0; i < slot; i++) {
                    blocks[i] = children[i].subVector;
                }
                blocks[slot] = left;
                VectorBase<T> rest;
                if (slot == children.length - 1) {
                    rest = right;
                } else {
                    rest = (VectorBase<T>) children[children.length - 1].subVector;
                    blocks[slot + 1] = right;
                    for (int i = slot + 2; i < children.length; i++) {
                        blocks[i] = children[i - 1].subVector;
                    }
                }
                // Example: 64 children split at slot 10 give 65 pieces; 64 go into one branch, the
                // old child 63 into another, and both sit under a new parent.
                return new BranchVector<>(new BranchVector<>(blocks), new BranchVector<>(rest));
            }
        }

        @Override
        public VectorBase<T> tryAdd(int index, T item) {
            // Tries, in order: the child at index, the front of the next child, the end of the
            // previous child, a new leaf added as an extra last child, and a packed rebuild.
            // Returns null only when none of these applies.
            int slot = childIndexFor(index);
            ChildSlot<T> childSlot = (ChildSlot<T>) children[slot];
            VectorBase<T> added = childSlot.subVector.tryAdd(index - childSlot.offset, item);
            if (added != null) {
                return replaceChild(slot, added);
            }
            // At a child's end, the item can equally go at the front of the next child, at local
            // index 0.
            if (index == childSlot.endIndex() && slot < children.length - 1) {
                ChildSlot<T> next = (ChildSlot<T>) children[slot + 1];
                VectorBase<T> nextAdded = next.subVector.tryAdd(index - next.offset, item);
                if (nextAdded != null) {
                    return replaceChild(slot + 1, nextAdded);
                }
            }
            // At a child's start, the item can equally go at the end of the previous child, whose
            // local index equals that child's size.
            if (index == childSlot.offset && slot > 0) {
                ChildSlot<T> prev = (ChildSlot<T>) children[slot - 1];
                VectorBase<T> prevAdded = prev.subVector.tryAdd(index - prev.offset, item);
                if (prevAdded != null) {
                    return replaceChild(slot - 1, prevAdded);
                }
            }
            // Appending with a free slot adds a fresh leaf as the last child; with 64 children the
            // caller must grow the tree.
            if (index == size()) {
                if (children.length == 64) {
                    return null;
                } else {
                    return insertChild(children.length, new LeafVector<>(item));
                }
            }
            // A branch that is not full has room somewhere, so the whole list is rebuilt packed
            // with the item included.
            return isFull() ? null : insertAt(index, item);
        }

        @Override
        public VectorBase<T> replace(final int index, T item) {
            if (index >= 0 && index < totalSize) {
                int slot = childIndexFor(index);
                ChildSlot<T> childSlot = (ChildSlot<T>) children[slot];
                int local = index - childSlot.offset;
                // Only the path to the changed element is rebuilt; the other children are shared.
                return replaceChild(slot, childSlot.subVector.replace(local, item));
            } else {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d]!", index, totalSize));
            }
        }

        // Copies a view of this vector with the item inserted at the index
        private VectorBase<T> insertAt(final int index, final T item) {
            // The view maps i<index to old i, i>index to old i−1 and index to the item. copyOf
            // then cuts the view into blocks and builds a new tree from them.
            int newSize = totalSize + 1;
            return copyOf(new ListLike.Base<T>() {
                @Override
                public int size() {
                    return newSize;
                }

                @Override
                public T get(int i) {
                    if (i < index) {
                        return BranchVector.this.get(i);
                    } else if (i > index) {
                        return BranchVector.this.get(i - 1);
                    } else {
                        return item;
                    }
                }

                @Override
                public int copyInto(T[] array, int offset, int start, int count) {
                    // Splits the requested range into the old elements before index, the item if
                    // index falls in the range, and the remaining old elements shifted by one.
                    // With index 5, start 3 and count 5, it copies old 3–4, then the item, then
                    // old 5–6 for view positions 6–7.
                    int end = start + count;
                    if (start < index) {
                        int min = Math.min(count, index - start);
                        offset = BranchVector.this.copyInto(array, offset, start, min);
                        count -= min;
                    }
                    if (start <= index && end > index) {
                        array[offset++] = item;
                        count--;
                    }
                    if (end > index + 1) {
                        // The old position is the view position minus one, but never below index;
                        // for example, start 7 with index 5 reads from old index 6.
                        offset = BranchVector.this.copyInto(array, offset, Math.max(index, start - 1), count);
                    }
                    return offset;
                }
            });
        }

        /**
         * The same children with the one at slot swapped; the constructor recomputes the offsets
         * and the size.
         */
        private VectorBase<T> replaceChild(int slot, VectorBase<T> replacement) {
            VectorBase<T>[] blocks = new VectorBase[children.length];
            for (int i = 0; i < slot; i++) {
                blocks[i] = children[i].subVector;
            }
            blocks[slot] = replacement;
            for (int i = slot + 1; i < blocks.length; i++) {
                blocks[i] = children[i].subVector;
            }
            return new BranchVector<>(blocks);
        }

        private VectorBase<T> insertChild(int slot, VectorBase<T> child) {
            // One more slot, so the children from slot onward shift right by one.
            VectorBase<T>[] blocks = new VectorBase[children.length + 1];
            for (int i = 0; i < slot; i++) {
                blocks[i] = children[i].subVector;
            }
            blocks[slot] = child;
            for (int i = slot + 1; i < blocks.length; i++) {
                blocks[i] = children[i - 1].subVector;
            }
            return new BranchVector<>(blocks);
        }

        private int childIndexFor(int index) {
            // An index one past the end, as in an append, maps to the last child.
            if (index == totalSize) {
                return children.length - 1;
            }
            // Binary search on child offsets for the child whose range, offset to offset+size−1,
            // contains index; a child with no elements never matches.
            int low = 0, high = children.length;
            while (high > low - 1) {
                int middle = (high + low) / 2;
                ChildSlot<?> childSlot = children[middle];
                if (index < childSlot.offset) {
                    high = middle;
                } else if (index < childSlot.offset + childSlot.subVector.size()) {
                    return middle;
                } else {
                    low = middle + 1;
                }
            }
            return low;
        }


        @Override
        public VectorBase<T> remove(int index) {
            if (index < 0 || index >= totalSize) {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d]!", index, totalSize));
            } else {
                int slot = childIndexFor(index);
                ChildSlot<T> childSlot = (ChildSlot<T>) children[slot];
                VectorBase<T> replacement = childSlot.subVector.remove(index - childSlot.offset);
                // A child emptied by the removal is dropped, not kept; if it was the only child,
                // the result is the shared empty vector.
                if (replacement.isEmpty()) {
                    if (children.length == 1) {
                        return ObjectListImpl.empty();
                    }
                    VectorBase<T>[] blocks = new VectorBase[children.length - 1];
                    for (int i = 0; i < slot; i++) {
                        blocks[i] = children[i].subVector;
                    }
                    for (int i = slot; i < blocks.length; i++) {
                        blocks[i] = children[i + 1].subVector;
                    }
                    return new BranchVector<>(blocks);
                } else {
                    VectorBase<T>[] blocks = new VectorBase[children.length];
                    for (int i = 0; i < slot; i++) {
                        blocks[i] = children[i].subVector;
                    }
                    blocks[slot] = replacement;
                    for (int i = slot + 1; i < blocks.length; i++) {
                        blocks[i] = children[i].subVector;
                    }
                    return new BranchVector<>(blocks);
                }
            }
        }

        @Override
        public int size() {
            return totalSize;
        }

        @Override
        public T get(final int index) {
            if (index < 0 || index >= totalSize) {
                throw new IndexOutOfBoundsException(String.format("Index %d is out of range [0,%d[!", index, totalSize));
            }
            ChildSlot<T> childSlot = (ChildSlot<T>) children[childIndexFor(index)];
            return childSlot.subVector.get(index - childSlot.offset);
        }

        @Override
        public Iterator<T> rangeIterator(int from, int to) {
            // A sole child covers the same indexes at offset 0, so from and to pass through
            // unchanged.
            if (children.length == 1) {
                return children[0].subVector.rangeIterator(from, to);
            }
            // to is exclusive. When it falls on a child boundary, childIndexFor picks the child
            // starting there, which then contributes an empty range.
            int fromSlot = childIndexFor(from);
            int toSlot = childIndexFor(to);
            ChildSlot<T> first = (ChildSlot<T>) children[fromSlot];
            if (fromSlot == toSlot) {
                return first.subVector.rangeIterator(from - first.offset, to - first.offset);
            } else {
                // Chains iterators over the tail of the first child, each middle child whole, and
                // the head of the last child.
                Collection<Iterator<?>> collection = new ArrayList<>(toSlot - fromSlot + 1);
                collection.add(first.subVector.rangeIterator(from - first.offset, first.subVector.size()));
                for (int i = fromSlot + 1; i < toSlot; i++) {
                    collection.add(children[i].subVector.iterator());
                }
                ChildSlot<T> last = (ChildSlot<T>) children[toSlot];
                collection.add(last.subVector.rangeIterator(0, to - last.offset));
                Iterator<Iterator<?>> iterators = collection.iterator();
                return new Iterator<T>() {
                    private Iterator<T> current = iterators.hasNext() ? (Iterator<T>) iterators.next() : null;

                    @Override
                    public T next() {
                        if (current == null) {
                            throw new NoSuchElementException("Cannot iterate past the end!");
                        }
                        T item = current.next();
                        // After each item, skip used-up iterators so that current is null exactly
                        // when no items remain; that is why hasNext only tests for null.
                        while (!current.hasNext()) {
                            if (!iterators.hasNext()) {
                                current = null;
                                break;
                            }
                            current = (Iterator<T>) iterators.next();
                        }
                        return item;
                    }

                    @Override
                    public boolean hasNext() {
                        return current != null;
                    }
                };
            }
        }

        @Override
        public int copyInto(T[] array, int offset, int start, int count) {
            // Same three-part split as rangeIterator, where each call returns the next write
            // position. With two children of 64, start 60 and count 10, it copies 4 elements from
            // child 0 (local 60–63), then 6 from child 1 (local 0–5).
            int startIndex = start;
            int endIndex = start + count;
            int fromSlot = childIndexFor(startIndex);
            int toSlot = childIndexFor(endIndex);
            if (fromSlot == toSlot) {
                ChildSlot<T> childSlot = (ChildSlot<T>) children[fromSlot];
                return childSlot.subVector.copyInto(array, offset, start - childSlot.offset, count);
            } else {
                ChildSlot<T> first = (ChildSlot<T>) children[fromSlot];
                int localStart = start - first.offset;
                int next = first.subVector.copyInto(array, offset, localStart, first.subVector.size() - localStart);
                for (int i = fromSlot + 1; i < toSlot; i++) {
                    next = children[i].subVector.copyTo(array, next);
                }
                ChildSlot<T> last = (ChildSlot<T>) children[toSlot];
                return last.subVector.copyInto(array, next, 0, endIndex - last.offset);
            }
        }

        @Override
        public boolean isFull() {
            // Full only with 64 children that are each full, for example 64 full leaves holding
            // 4096 elements.
            if (this.children.length < 64) {
                return false;
            }
            for (ChildSlot<?> childSlot : children) {
                if (!childSlot.subVector.isFull()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public long capacity() {
            return maxCapacity;
        }
    }

    private static <E> VectorBase<E> empty() {
        // The unchecked cast is harmless because EMPTY holds no element of any type.
        return (VectorBase<E>) EMPTY;
    }

    static <E> VectorBase<E> fromRange(E[] array, int start, int count) {
        // Small ranges become one leaf copied from the array.
        if (count <= 64) {
            return new LeafVector<>(array, start, count);
        }
        int blockSize = 64;
        // blockSize becomes the largest of 64, 4096, 262144 and so on that is below count, so
        // count needs at most 64 blocks. Once another factor of 64 would pass Integer.MAX_VALUE,
        // next becomes that maximum and the loop ends. Count 4096 keeps 64, giving 64 blocks;
        // count 5000 picks 4096.
        for (int next = 4096; next < count; next = Integer.MAX_VALUE / blockSize >= 64 ? blockSize * 64 : Integer.MAX_VALUE) {
            blockSize = next;
        }
        VectorBase<E>[] blocks = new VectorBase[(count + blockSize - 1) / blockSize];
        int blockIndex = 0;
        // Cuts every block but the final one; for count 5000 that is 0–4095, and the remaining 904
        // form the final block. The offset >= 0 test stops the loop if adding blockSize overflows.
        int last = count - blockSize;
        int offset = 0;
        while (offset < last && offset >= 0) {
            blocks[blockIndex++] = fromRange(array, start + offset, blockSize);
            offset += blockSize;
        }
        blocks[blockIndex] = fromRange(array, start + offset, count - offset);
        return new BranchVector<>(blocks);
    }

    @SafeVarargs
    static <E> VectorBase<E> of(E... array) {
        int length = array.length;
        // Empty input maps to the shared empty vector, whereas fromRange would build a zero-length
        // leaf.
        if (length == 0) {
            return empty();
        }
        if (length <= 64) {
            // Up to 64 elements: the leaf keeps the given array without copying.
            return new LeafVector<>(array);
        }
        return fromRange(array, 0, length);
    }

    static <E> VectorBase<E> copyOf(ListLike<? extends E> list) {
        if (list.isEmpty()) {
            return empty();
        } else if (list instanceof VectorBase<?>) {
            return (VectorBase<E>) list;
        } else {
            int size = list.size();
            if (size <= 64) {
                return new LeafVector<>((E[]) list.toArray());
            }
            // Same block sizing as fromRange; each block is built from a subList view and the
            // final one from suffix, recursing until each block fits in a leaf.
            int blockSize = 64;
            for (int next = 4096; next < size; next = Integer.MAX_VALUE / blockSize >= 64 ? blockSize * 64 : Integer.MAX_VALUE) {
                blockSize = next;
            }
            VectorBase<E>[] blocks = new VectorBase[(size + blockSize - 1) / blockSize];
            int blockIndex = 0;
            int last = size - blockSize;
            int offset = 0;
            while (offset >= 0 && offset < last) {
                blocks[blockIndex++] = copyOf(list.subList(offset, offset + blockSize));
                offset += blockSize;
            }
            blocks[blockIndex] = copyOf(list.suffix(offset));
            return new BranchVector<>(blocks);
        }

    }

    /**
     * Common base of the tree nodes; the private constructor limits subclasses to classes nested
     * in ObjectListImpl. tryAdd returns null when the item does not fit, while add succeeds for
     * any valid index and adds tree levels when needed.
     */
    abstract static class VectorBase<T> extends ListLike.Base<T> implements PersistentList<T> {
        private VectorBase() {
        }

        @Override
        public abstract int copyInto(T[] array, int offset, int start, int count);

        /**
         * 64 for a leaf, and 64 times the largest child capacity for a branch.
         */
        public abstract long capacity();

        /** Copies all elements into the array at {@code offset}; returns the offset after the last one. */
        public int copyTo(T[] array, int offset) {
            return copyInto(array, offset, 0, size());
        }

        public abstract VectorBase<T> tryAdd(int index, T item);

        public abstract VectorBase<T> add(int index, T item);

        public abstract VectorBase<T> replace(int index, T item);

        public abstract VectorBase<T> remove(int index);

        public abstract boolean isFull();

        @Override
        public PersistentList set(int index, Object item) {
            return replace(index, (T) item);
        }

        @Override
        public PersistentList removeAt(int index) {
            return remove(index);
        }

        @Override
        public PersistentList insert(int index, Object item) {
            return add(index, (T) item);
        }
    }
}
