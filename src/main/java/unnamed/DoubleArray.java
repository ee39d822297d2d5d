package unnamed;

/**
 * A sequence of numbers whose values can be changed in place; a window onto a {@code double[]}.
 */
public final class DoubleArray extends DoubleIndexed.Base {
    private final double[] values;
    private final int offset;
    private final int length;

    /** Creates a sequence over the whole array, which is used, not copied. */
    public DoubleArray(double[] values) {
        this(values, 0, values.length);
    }

    /** Creates a sequence over {@code length} values of the array from the offset. */
    public DoubleArray(double[] values, int offset, int length) {
        // The window must lie inside the array. An empty window at offset values.length is
        // allowed.
        if (offset < 0 || length < 0 || offset + length > values.length)
            throw new IndexOutOfBoundsException("window " + offset + "+" + length + " of " + values.length);
        this.values = values;
        this.offset = offset;
        this.length = length;
    }

    /** Creates a sequence of {@code size} zeros. */
    public DoubleArray(int size) {
        this(new double[size]);
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public double get(int index) {
        // The index is checked against the window, not the array, so values beyond the window
        // cannot be read through it.
        return values[offset + check(index)];
    }

    /** Sets the value at the index. */
    public void set(int index, double value) {
        values[offset + check(index)] = value;
    }

    private int check(int index) {
        if (index < 0 || index >= length) throw new IndexOutOfBoundsException("No such element: " + index);
        return index;
    }

    /** Returns the window from {@code from} (inclusive) to {@code to} (exclusive); changes write through. */
    @Override
    public DoubleArray range(int from, int to) {
        if (from < 0 || to > length || from > to)
            throw new IndexOutOfBoundsException("range " + from + ".." + to + " of " + length);
        // The new window shares the array and adds its offset: range(1, 3) of a window at offset 2
        // starts at array index 3.
        return new DoubleArray(values, offset + from, to - from);
    }

    /** Copies {@code count} values of the source from {@code srcPos} into this sequence at {@code destPos}. */
    public void copyFrom(double[] src, int srcPos, int destPos, int count) {
        // Callers must keep destPos + count within size(). Only the bounds of the whole array are
        // enforced here.
        System.arraycopy(src, srcPos, values, offset + destPos, count);
    }

    /** Moves {@code count} values within this sequence from {@code from} to {@code to}; the ranges may overlap. */
    public void copyWithin(int from, int to, int count) {
        // System.arraycopy copies overlapping ranges as if through a temporary copy.
        System.arraycopy(values, offset + from, values, offset + to, count);
    }

    /** Reverses the order of the values from {@code lo} to {@code hi}, both inclusive. */
    public void reverse(int lo, int hi) {
        // Swaps from both ends until they meet. With an odd count the middle value stays put.
        while (lo < hi) {
            final double t = get(lo);
            set(lo++, get(hi));
            set(hi--, t);
        }
    }

    @Override
    public int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
        // Same precondition as copyFrom: only the array bounds are checked, not the window.
        System.arraycopy(values, offset + indexableOffset, buffer, bufferOffset, length);
        return length;
    }
}
