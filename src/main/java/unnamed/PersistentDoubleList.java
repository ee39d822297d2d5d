/*
 * Immutable double list stored as a tree: leaves keep their values in an array, and composite
 * nodes keep child nodes in Segments that record where each child starts. Lookups binary-search
 * those start offsets and descend to a leaf. Bulk copies walk the children in order through
 * copyInto, where each call returns the next free buffer position. Insertion builds new nodes and
 * leaves existing ones unchanged: it first tries insertInPlace, which gives a new node or null
 * when there is no room, and otherwise splits a full leaf, adds a tree level, or rebuilds from a
 * view through from(). The insertion paths treat 64 values in a leaf and 64 children in a
 * composite as the limit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

class PersistentDoubleList {

    /**
     * Shared empty list: only index 0 is accepted, giving a one-value leaf. Its empty() of 64
     * counts like a leaf's when a composite computes its capacity.
     */
    private static PersistentDoubleList.AbstractDoubleList EMPTY = new PersistentDoubleList.AbstractDoubleList() {

        @Override
        public PersistentDoubleList.AbstractDoubleList insert(int index, double element) {
            if (index != 0) throw new IndexOutOfBoundsException(
                    "Cannot add outside range [0,0] but index is " + index + "!");
            return new LeafDoubleList(element);
        }

        @Override
        public PersistentDoubleList.AbstractDoubleList insertInPlace(int index, double element) {
            // An empty list always has room for its first value, so the in-place form gives the
            // same result as insert and never null.
            return insert(index, element);
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public double get(int index) {
            throw new IndexOutOfBoundsException("No element to get in empty indexable!");
        }

        @Override
        public int copyInto(double[] buffer, int bufferOffset) {
            return bufferOffset;
        }

        @Override
        public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
            return bufferOffset;
        }

        @Override
        public double[] toArray() {
            return EmptyArrays.EMPTY_DOUBLES;
        }

        @Override
        public boolean isFull() {
            return false;
        }

        @Override
        public long empty() {
            return 64L;
        }

        @Override
        public String toString() {
            return "[]";
        }
    };

    /**
     * Builds a tree from data[offset, offset + size), copying the values into leaves. Each child
     * covers the smallest power of 64, from 64 up, whose 64-fold reaches size. Example: size 5000
     * gives chunks of 4096, so two children: one of 4096 values (64 full leaves) and one of 904
     * values (15 leaves, the last holding 8).
     */
    static PersistentDoubleList.AbstractDoubleList build(double[] data, int offset, int size) {
        if (size <= 64) {
            return new LeafDoubleList(data, offset, size);
        }
        int intermediateSize = 64;
        // The chunk is multiplied by 64 only while that cannot overflow an int; otherwise
        // chunkSize becomes Integer.MAX_VALUE, which ends the loop because size never exceeds it.
        for (int chunkSize = 4096;
            chunkSize < size;
            chunkSize = Integer.MAX_VALUE / intermediateSize >= 64
                ? intermediateSize * 64
                : Integer.MAX_VALUE) {
            intermediateSize = chunkSize;
        }
        // Ceiling division: 100 values in chunks of 64 give 2 children.
        PersistentDoubleList.AbstractDoubleList[] chunks = new PersistentDoubleList.AbstractDoubleList[(size + intermediateSize - 1) / intermediateSize];
        int i = 0;
        int j;
        // Every chunk but the last is full; j >= 0 stops the loop if j += intermediateSize wraps
        // past Integer.MAX_VALUE.
        for (j = 0; j < size - intermediateSize && j >= 0; j += intermediateSize) {
            chunks[i++] = build(data, offset + j, intermediateSize);
        }
        // The last chunk takes the remainder, which is between 1 and intermediateSize values.
        chunks[i] = build(data, offset + j, size - j);
        return new CompositeDoubleList(chunks);
    }

    /**
     * A small array becomes one leaf that keeps the caller's array itself, without a copy; a
     * larger one is copied into leaves by build.
     */
    static PersistentDoubleList.AbstractDoubleList of(double... data) {
        int size = data.length;
        // Every empty input shares the one EMPTY instance.
        if (size == 0) return EMPTY;
        if (size <= 64) {
            return new LeafDoubleList(data);
        }
        return build(data, 0, size);
    }

    /**
     * Uses the same chunk sizing as build, but reads from a DoubleIndexed view: each full chunk is
     * a slice and the remainder is the tail from j. Each of these is converted recursively, and
     * leaves are filled from toArray of the small slices.
     */
    static PersistentDoubleList.AbstractDoubleList from(DoubleIndexed indexed) {
        if (indexed.isEmpty()) return EMPTY;
        int size = indexed.size();
        if (size <= 64) {
            return new LeafDoubleList(indexed.toArray());
        }
        int intermediateSize = 64;
        for (int chunkSize = 4096;
                chunkSize < size;
                chunkSize = Integer.MAX_VALUE / intermediateSize >= 64
                        ? intermediateSize * 64
                        : Integer.MAX_VALUE) {
            intermediateSize = chunkSize;
        }
        PersistentDoubleList.AbstractDoubleList[] chunks = new PersistentDoubleList.AbstractDoubleList[(size + intermediateSize - 1) / intermediateSize];
        int i = 0;
        int j;
        for (j = 0; j >= 0 && j < size - intermediateSize; j += intermediateSize) {
            chunks[i++] = from(indexed.slice(j, j + intermediateSize));
        }
        chunks[i] = from(indexed.tail(j));
        return new CompositeDoubleList(chunks);
    }

    /**
     * Base of the node kinds below. insertInPlace returns a new node holding the extra value, or
     * null when this node cannot take it and the caller must restructure. empty() reports the
     * value capacity that a parent composite scales.
     */
    abstract static class AbstractDoubleList extends DoubleIndexed.SimpleIndexed implements DoubleList {

        /**
         * Private constructor: only classes nested in PersistentDoubleList can extend this base.
         */
        private AbstractDoubleList() {}

        @Override public abstract PersistentDoubleList.AbstractDoubleList insert(int index, double element);
        public abstract PersistentDoubleList.AbstractDoubleList insertInPlace(int index, double element);
        public abstract long empty();
        public abstract boolean isFull();
        @Override public abstract int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length);

        /** Returns an iterator over all values. */
        public Iterator<Double> iterator() {
            return doubleIterator();
        }

        /** Returns an iterator over the values from index {@code indexFrom} up to but excluding {@code indexTo}. */
        public PrimitiveIterator.OfDouble primitiveIterator(int indexFrom, int indexTo) {
            // Reads each value through get; composite lists override this to walk their children
            // directly.
            return new PrimitiveIterator.OfDouble() {
                private int next = indexFrom;

                @Override
                public boolean hasNext() {
                    return next < indexTo;
                }

                @Override
                public double nextDouble() {
                    if (next >= indexTo) {
                        throw new java.util.NoSuchElementException();
                    }
                    return get(next++);
                }
            };
        }

    }

    /**
     * Leaf node holding its values in one array; 64 values mark it as full.
     */
    private static class LeafDoubleList extends PersistentDoubleList.AbstractDoubleList {

        private final double[] data;

        /**
         * Keeps the given array itself rather than a copy.
         */
        public LeafDoubleList(double... data) {
            this.data = data;
        }

        /**
         * Copies data[offset, offset + length) into a new array.
         */
        public LeafDoubleList(double[] data, int offset, int length) {
            this.data = Arrays.copyOfRange(data, offset, offset + length);
        }

        /**
         * Builds a leaf of element followed by length values from source, starting at offset.
         */
        public LeafDoubleList(double element,
                              double[] source, int offset, int length) {
            this.data = new double[1 + length];
            data[0] = element;
            System.arraycopy(source, offset, data, 1, length);
        }

        public PersistentDoubleList.AbstractDoubleList insert(int index, double element) {
            if (index < 0 || index > data.length) throw new IndexOutOfBoundsException(
                    String.format("Index %d is out of range [0,%d]!", index, data.length));
            // A full leaf is never grown. Inserting at its end pairs it with a one-value leaf;
            // otherwise it is split at index into two leaves under a new composite. Example: index
            // 10 gives leaves of 10 and 55 values.
            if (data.length == 64) {
                if (index == 64) {
                    return new CompositeDoubleList(this, new LeafDoubleList(element));
                }
                return new CompositeDoubleList(
                        new LeafDoubleList(data, 0, index),
                        new LeafDoubleList(element,
                                data, index, data.length - index));
            }

            // With room left, values are copied around a gap: inserting 7 at index 1 of [1, 2]
            // gives [1, 7, 2].
            double[] newData = new double[data.length + 1];
            if (index > 0) System.arraycopy(data, 0, newData, 0, index);
            newData[index] = element;
            if (index < data.length) {
                System.arraycopy(data, index, newData, index + 1, data.length - index);
            }
            return new LeafDoubleList(newData);
        }

        /**
         * A leaf that is not full answers through insert, which also checks the index; a full one
         * returns null so that the parent restructures.
         */
        public PersistentDoubleList.AbstractDoubleList insertInPlace(int index, double element) {
            if (data.length < 64) {
                return insert(index, element);
            }
            return null;
        }

        public int size() {
            return data.length;
        }

        public double get(int index) {
            if (index < 0 || index >= data.length) throw new IndexOutOfBoundsException(
                    String.format("Index %d out of range [0,%d[!", index, data.length)
            );
            return data[index];
        }

        /**
         * Returns the buffer position just after the copied values, so composites can chain calls.
         */
        public int copyInto(double[] buffer, int bufferOffset) {
            System.arraycopy(data, 0, buffer, bufferOffset, data.length);
            return bufferOffset + data.length;
        }

        public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
            System.arraycopy(data, indexableOffset, buffer, bufferOffset, length);
            return bufferOffset + length;
        }

        public double[] toArray() {
            // Returns a copy, so callers cannot change this leaf's array.
            return data.clone();
        }

        @Override
        public boolean isFull() {
            return data.length == 64;
        }

        @Override
        public long empty() {
            // A leaf holds 64 values; composites scale this by 64 for each level.
            return 64L;
        }

        @Override
        public String toString() {
            return DoubleIndexed.describe(this);
        }

    }

    /**
     * Inner node whose children are kept in order as segments, each holding the index of its first
     * value in this list.
     */
    private static class CompositeDoubleList extends PersistentDoubleList.AbstractDoubleList {

        /**
         * Total number of values over all children.
         */
        private final int count;
        /**
         * 64 times the largest empty() among the children, and at least 64 * 64: 4096 over leaves,
         * 262144 over composites of leaves.
         */
        private final long capacityLimit;
        private final Segment[] segments;

        public CompositeDoubleList(PersistentDoubleList.AbstractDoubleList... children) {
            this.segments = new Segment[children.length];
            int i = 0;
            int offset = 0;
            long currentEmpty = 64L;
            for (PersistentDoubleList.AbstractDoubleList child : children) {
                this.segments[i++] = new Segment(offset, child);
                offset += child.size();
                currentEmpty = Math.max(currentEmpty, child.empty());
            }
            this.count = offset;
            this.capacityLimit = 64L * currentEmpty;
        }

        @Override
        public PersistentDoubleList.AbstractDoubleList insert(int index, double element) {
            // One more value would push the count past int range.
            if (this.count == Integer.MAX_VALUE) throw new RuntimeException(
                    "Size is becoming too large for 32bit integer!");
            if (index < 0 || index > this.count) throw new IndexOutOfBoundsException(String.format(
                    "Index %d is out of range [0,%d]!", index, this.count
            ));

            // First choice: a new node built without adding a level; null means there is no room
            // in place.
            PersistentDoubleList.AbstractDoubleList simple = insertInPlace(index, element);
            if (simple != null) return simple;

            // Appending to a node that took no in-place value wraps it together with a one-value
            // leaf, which makes the tree one level deeper.
            if (index == this.count) {
                return new CompositeDoubleList(this, new LeafDoubleList(element));
            }

            // With all 64 children used, and counts small enough that multiplying by 64 cannot
            // overflow, the whole list is rebuilt around the new value by insertAt.
            if (segments.length == 64
                    && this.count <= Integer.MAX_VALUE / 64
                    && this.count < capacityLimit / 64L) {
                return insertAt(index, element);
            }

            // Otherwise the child holding index is split. Its values before index become
            // insertedHead, and the new value followed by the child's remaining values becomes
            // insertedTailAndHead; both are rebuilt through from().
            final int childIndex = findSegment(index);
            Segment cseg = segments[childIndex];
            int offset = index - cseg.offset;
            PersistentDoubleList.AbstractDoubleList insertedHead = PersistentDoubleList.from(cseg.list.head(offset));
            final DoubleIndexed insertedTail = cseg.list.tail(offset);
            final int insertedTailSize = insertedTail.size() + 1;
            // View of element followed by insertedTail, read without copying until from() builds
            // its leaves.
            PersistentDoubleList.AbstractDoubleList insertedTailAndHead = PersistentDoubleList.from(new SimpleIndexed() {
                @Override
                public int size() {
                    return insertedTailSize;
                }

                @Override
                public double get(int index) {
                    return index == 0 ? element : insertedTail.get(index - 1);
                }

                @Override
                public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
                    if (indexableOffset == 0) {
                        buffer[bufferOffset++] = element;
                        indexableOffset++;
                        length--;
                    }
                    if (length > 0) {
                        bufferOffset += insertedTail.copyInto(buffer, bufferOffset, indexableOffset - 1, length);
                    }
                    return bufferOffset;
                }
            });

            // The child count stays the same: insertedHead replaces the split child and the new
            // part takes the next slot. This shifts the later children right and pushes the last
            // one out into toBalance.
            PersistentDoubleList.AbstractDoubleList[] newChildren = new PersistentDoubleList.AbstractDoubleList[segments.length];
            for (int i = 0; i < childIndex; i++) {
                newChildren[i] = segments[i].list;
            }
            newChildren[childIndex] = insertedHead;
            PersistentDoubleList.AbstractDoubleList toBalance = null;
            // When the split child was the last, the new part itself is the one that no longer
            // fits.
            if (childIndex == segments.length - 1) {
                toBalance = insertedTailAndHead;
            } else {
                toBalance = segments[segments.length - 1].list;
                newChildren[childIndex + 1] = insertedTailAndHead;
                for (int i = childIndex + 2; i < segments.length; i++) {
                    newChildren[i] = segments[i - 1].list;
                }
            }
            // The result gains a level: the shifted children and the displaced node become two
            // siblings.
            return new CompositeDoubleList(
                    new CompositeDoubleList(newChildren),
                    new CompositeDoubleList(toBalance)
            );
        }

        @Override
        public PersistentDoubleList.AbstractDoubleList insertInPlace(int index, double element) {
            // Tries, in order, the child holding index, then at a boundary the right neighbour's
            // start or the left neighbour's end, then a new leaf child at the end of the list.
            // Each success replaces or adds one child of this node.
            int childIndex = findSegment(index);
            Segment cseg = segments[childIndex];
            PersistentDoubleList.AbstractDoubleList inPlaceChild = cseg.list.insertInPlace(index - cseg.offset, element);
            if (inPlaceChild != null) {
                return replaceChild(childIndex, inPlaceChild);
            }
            // An index equal to this child's end can just as well go at offset 0 of the next
            // child.
            if (index == cseg.end() && childIndex < segments.length - 1) {
                Segment rightSegment = segments[childIndex + 1];
                inPlaceChild = rightSegment.list.insertInPlace(index - rightSegment.offset, element);
                if (inPlaceChild != null) {
                    return replaceChild(childIndex + 1, inPlaceChild);
                }
            }
            // An index equal to this child's start can just as well go at the end of the previous
            // child.
            if (index == cseg.offset && childIndex > 0) {
                Segment leftSegment = segments[childIndex - 1];
                inPlaceChild = leftSegment.list.insertInPlace(index - leftSegment.offset, element);
                if (inPlaceChild != null) {
                    return replaceChild(childIndex - 1, inPlaceChild);
                }
            }
            // At the list's end, a new one-value leaf child is added while there are fewer than 64
            // children; with 64, null makes insert add a level instead.
            if (index == size()) {
                if (segments.length == 64) {
                    return null;
                }
                return insertChild(segments.length, new LeafDoubleList(element));
            }
            if (isFull()) return null;
            return insertAt(index, element);
        }

        /**
         * Rebuilds the whole list with element at index through from(), using a view that shifts
         * later values by one. Its copyInto serves a range in up to three parts: values before
         * index, the new value, and values after it read one position lower. Example: with index
         * 5, a range [3, 8) copies source values 3 and 4, then the new value, then source values 5
         * and 6.
         */
        private PersistentDoubleList.AbstractDoubleList insertAt(int index, double element) {
            return PersistentDoubleList.from(new SimpleIndexed() {
                @Override
                public int size() {
                    return count + 1;
                }

                @Override
                public double get(int i) {
                    if (i < index) return CompositeDoubleList.this.get(i);
                    if (i > index) return CompositeDoubleList.this.get(i - 1);
                    return element;
                }

                @Override
                public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
                    int indexableEnd = indexableOffset + length;
                    if (indexableOffset < index) {
                        int segmentLength = Math.min(length, index - indexableOffset);
                        bufferOffset = CompositeDoubleList.this.copyInto(buffer, bufferOffset, indexableOffset, segmentLength);
                        length -= segmentLength;
                    }
                    if (indexableOffset <= index && indexableEnd > index) {
                        buffer[bufferOffset++] = element;
                        length -= 1;
                    }
                    if (indexableEnd > index + 1) {
                        bufferOffset = CompositeDoubleList.this.copyInto(buffer, bufferOffset, Math.max(indexableOffset - 1, index), length);
                    }
                    return bufferOffset;
                }
            });
        }

        /**
         * Copy of this node with one child swapped; the constructor recomputes the offsets.
         */
        private PersistentDoubleList.AbstractDoubleList replaceChild(int index, PersistentDoubleList.AbstractDoubleList newChild) {
            PersistentDoubleList.AbstractDoubleList[] newChildren = new PersistentDoubleList.AbstractDoubleList[segments.length];
            for (int i = 0; i < index; i++) {
                newChildren[i] = segments[i].list;
            }
            newChildren[index] = newChild;
            for (int i = index + 1; i < newChildren.length; i++) {
                newChildren[i] = segments[i].list;
            }
            return new CompositeDoubleList(newChildren);
        }

        /**
         * Copy with newChild placed before the child at index, or placed last when index equals
         * the child count.
         */
        private PersistentDoubleList.AbstractDoubleList insertChild(int index, PersistentDoubleList.AbstractDoubleList newChild) {
            PersistentDoubleList.AbstractDoubleList[] newChildren = new PersistentDoubleList.AbstractDoubleList[segments.length + 1];
            for (int i = 0; i < index; i++) {
                newChildren[i] = segments[i].list;
            }
            newChildren[index] = newChild;
            for (int i = index + 1; i < newChildren.length; i++) {
                newChildren[i] = segments[i - 1].list;
            }
            return new CompositeDoubleList(newChildren);
        }

        /**
         * Binary search over the segment offsets for the child that holds elementIndex. The
         * one-past-end index maps to the last child, so appends and exclusive range ends land
         * there.
         */
        private int findSegment(int elementIndex) {
            if (elementIndex == count) return segments.length - 1;
            int min = 0;
            int max = segments.length;
            while (max > min - 1) {
                int mid = (max + min) / 2;
                Segment segment = segments[mid];
                if (elementIndex < segment.offset) {
                    max = mid;
                } else if (elementIndex < segment.offset + segment.list.size()) {
                    return mid;
                } else {
                    min = mid + 1;
                }
            }
            return min;
        }

        @Override
        public int size() {
            return count;
        }

        @Override
        public double get(int index) {
            if (index < 0 || index >= count) throw new IndexOutOfBoundsException(String.format(
                    "Index %d is out of range [0,%d[!", index, count
            ));
            // The child is asked with the index made relative to its own start.
            Segment segment = segments[findSegment(index)];
            return segment.list.get(index - segment.offset);
        }

        @Override
        public Iterator<Double> iterator() {
            return this.doubleIterator();
        }

        @Override
        public PrimitiveIterator.OfDouble primitiveIterator(int indexFrom, int indexTo) {
            // Iterates only the children that are needed, chained in order: part of the first, all
            // of the middle ones, part of the last.
            if (segments.length == 1) return segments[0].list.primitiveIterator(indexFrom, indexTo);
            int offsetFrom = findSegment(indexFrom);
            // indexTo is exclusive; at the list's end, findSegment returns the last child.
            int offsetTo = findSegment(indexTo);
            Segment from = segments[offsetFrom];
            if (offsetFrom == offsetTo) {
                return from.list.primitiveIterator(indexFrom - from.offset, indexTo - from.offset);
            }
            Collection<Iterator<Double>> iterators = new ArrayList<>(offsetTo - offsetFrom + 1);
            iterators.add(from.list.primitiveIterator(indexFrom - from.offset, from.list.size()));
            for (int i = offsetFrom + 1; i < offsetTo; i++) {
                iterators.add(segments[i].list.doubleIterator());
            }
            Segment to = segments[offsetTo];
            iterators.add(to.list.primitiveIterator(0, indexTo - to.offset));
            Iterator<Iterator<Double>> parts = iterators.iterator();
            return new PrimitiveIterator.OfDouble() {
                // Holds the part being read; after each value it moves past finished parts, so
                // null marks the end.
                private PrimitiveIterator.OfDouble current =
                        parts.hasNext() ? (PrimitiveIterator.OfDouble) parts.next() : null;
                @Override
                public double nextDouble() {
                    if (current == null) throw new NoSuchElementException("Cannot iterate past the end!");
                    double next = current.nextDouble();
                    while (!current.hasNext()) {
                        if (!parts.hasNext()) {
                            current = null;
                            break;
                        }
                        current = (PrimitiveIterator.OfDouble) parts.next();
                    }
                    return next;
                }

                @Override
                public boolean hasNext() {
                    return current != null;
                }
            };
        }

        @Override
        public int copyInto(double[] buffer, int bufferOffset) {
            // Each child's copyInto returns the next free buffer position, which is where the next
            // child starts writing.
            for (Segment segment : segments) {
                bufferOffset = segment.list.copyInto(buffer, bufferOffset);
            }
            return bufferOffset;
        }

        @Override
        public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
            // Example: with children of 64 values each, a range [60, 140) copies values 60 to 63
            // of the first child, all of the second, and values 0 to 11 of the third.
            int indexableEnd = indexableOffset + length;

            int startIndex = findSegment(indexableOffset);
            // indexableEnd is exclusive, so a range that ends exactly at a child boundary selects
            // the next child and copies 0 values from it.
            int endIndex = findSegment(indexableEnd);
            if (startIndex == endIndex) {
                Segment segment = segments[startIndex];
                return segment.list.copyInto(buffer, bufferOffset, indexableOffset - segment.offset, length);
            }
            Segment fStr = segments[startIndex];
            int overlap = indexableOffset - fStr.offset;
            bufferOffset = fStr.list.copyInto(buffer, bufferOffset, overlap,
                    fStr.list.size() - overlap);

            for (int i = startIndex + 1; i < endIndex; i++) {
                bufferOffset = segments[i].list.copyInto(buffer, bufferOffset);
            }
            Segment fEnd = segments[endIndex];
            bufferOffset = fEnd.list.copyInto(buffer, bufferOffset, 0,
                    indexableEnd - fEnd.offset);

            return bufferOffset;
        }

        @Override
        public boolean isFull() {
            if (segments.length < 64) return true;
            for (Segment segment : segments) {
                if (!segment.list.isFull()) return false;
            }
            return true;
        }

        @Override
        public long empty() {
            // Capacity that a parent's constructor uses to size its own limit.
            return capacityLimit;
        }

        @Override
        public String toString() {
            return DoubleIndexed.describe(this);
        }
    }

    /**
     * Pairs a child with the index of its first value in the parent; end() is the exclusive index
     * after its last value.
     */
    private static class Segment {

        private final int offset;
        private final PersistentDoubleList.AbstractDoubleList list;

        public Segment(int offset, PersistentDoubleList.AbstractDoubleList list) {
            this.offset = offset;
            this.list = list;
        }

        public int end() {
            return offset + list.size();
        }

    }
}
