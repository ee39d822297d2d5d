/*
 * Defines a sized, iterable collection of ints whose default operations are built only on size,
 * intIterator and forEachInt, together with a shared empty instance. Bulk copy walks the elements
 * through forEachInt, while equality and formatting walk intIterator. AbstractIntCollection routes
 * hashCode, equals and toString through these defaults, so its subclasses agree on them.
 */
package unnamed;

import java.util.PrimitiveIterator;

/**
 * A generalized interface for primitive collections
 */
public interface IntCollection extends Sized, IntIterable {

    @SuppressWarnings("unchecked")
    IntCollection EMPTY = new EmptyIntCollection();


    default boolean isEmpty() {
        return size() == 0;
    }

    default int copyInto(int[] array, int index) {
        // A lambda cannot assign a local int, so the write position lives in a Counter that starts
        // at index. The result is the index after the last written element; for example, 3
        // elements copied from index 2 return 5.
        final Counter cursor = Counter.create(index);
        forEachInt(i -> {
            array[cursor.get()] = i;
            cursor.increment();
        });
        return cursor.get();
    }


    default <E> boolean sameElements(IntCollection other) {
        // Sizes are compared first, so collections of unequal length return false without
        // iterating.
        if (this.size() != other.size()) return false;
        PrimitiveIterator.OfInt i1 = this.intIterator(), i2 = other.intIterator();
        while (i1.hasNext() && i2.hasNext()) {
            if (i1.nextInt() != i2.nextInt())
                return false;
        }
        return !i1.hasNext() && !i2.hasNext();
    }

    static String formatIntCollection(IntCollection c) {
        if (c.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        PrimitiveIterator.OfInt i = c.intIterator();
        while (i.hasNext()) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(i.nextInt());
        }
        sb.append(']');
        return sb.toString();
    }

    abstract class AbstractIntCollection implements IntCollection {

        @Override
        public int hashCode() {
            int r = 1;
            PrimitiveIterator.OfInt i = intIterator();
            while (i.hasNext()) {
                // Uses the same 31-based polynomial as List.hashCode; for example, [1,2] gives
                // 31*(31*1+1)+2 = 994.
                r = 31 * r + i.nextInt();
            }
            return r;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof IntCollection))
                return false;
            IntCollection other = (IntCollection) obj;
            return this.sameElements(other);
        }

        @Override
        public String toString() {
            return formatIntCollection(this);
        }

    }

}
