/*
 * Builds read-only index views over a List, a double[] or a char[] without copying the data. Each
 * wrapper holds the caller's array and reads through to it, so later writes to the array show up
 * in the view. Whole-array wrappers index the array directly, while range wrappers add a start
 * offset and check each index against their own length. Slicing a view never nests wrappers: it
 * computes absolute offsets into the same array and calls the range factory again. Every
 * zero-length result is the shared EMPTY constant.
 */
package unnamed;

import java.util.List;

/**
 * This class holds methods returning views of basic data structures
 */
class ArrayViews {

    /**
     * Wraps the list in a ListView, which reads the list afresh on each call.
     */
    static <T> ListLike.Base<T> wrapList(List<T> list) {
        return new ListView<T>(list);
    }

    static DoubleIndexed.Accessor wrapDoubles(final double[] values) {
        final int length = values.length;
        // Zero-length arrays map to the shared EMPTY accessor, so the anonymous view below can
        // always answer isEmpty with false.
        if (length == 0) {
            return DoubleIndexed.EMPTY;
        }
        return new DoubleIndexed.Accessor() {
            @Override
            public double valueAt(int index) {
                // There is no offset or check here, so an out-of-range index fails with the
                // array's own exception rather than a custom message.
                return values[index];
            }

            @Override
            public int size() {
                return length;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public DoubleIndexed.Accessor slice(int from, int to) {
                // Slicing the full range returns this view itself. Any other range becomes a range
                // view over the same array; for example, slice(2, 5) on a 10-element array gives
                // wrapDoubleRange(values, 2, 3), which does the bounds checks.
                if (from == 0 && to == length) {
                    return this;
                }
                return wrapDoubleRange(values, from, to - from);
            }

            @Override
            public DoubleIndexed toIndexed() {
                return this;
            }
        };
    }

    /**
     * Creates a view of length values beginning at start in the array. The start, the length and
     * start plus length must all lie within the array, or an IndexOutOfBoundsException is thrown.
     */
    static DoubleIndexed.Accessor wrapDoubleRange(final double[] values, int start, int length) {
        if (start < 0) {
            throw new IndexOutOfBoundsException("start=" + start);
        }
        if (length < 0) {
            throw new IndexOutOfBoundsException("length=" + length);
        }
        // Compares start plus length with the array length, so a start of 8 and a length of 3 on a
        // 10-element array fails with "end=11".
        if (start + length > values.length) {
            throw new IndexOutOfBoundsException("end=" + (start + length));
        }
        if (length == 0) {
            return DoubleIndexed.EMPTY;
        }
        final int len = length;
        final int from = start;
        return new DoubleIndexed.Accessor() {
            @Override
            public double valueAt(int index) {
                // Checks against the view's length rather than the array's, so reads cannot reach
                // array elements past the range.
                if (index < 0 || index >= len) {
                    throw new IndexOutOfBoundsException(String.format("index=%d for double[%d]", index, len));
                }
                return values[from + index];
            }

            @Override
            public int size() {
                return len;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public DoubleIndexed toIndexed() {
                return this;
            }

            @Override
            public Accessor slice(int i, int i1) {
                if (i < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + i);
                if (i1 > len)
                    throw new IndexOutOfBoundsException("toIndex = " + i1);
                if (i > i1)
                    throw new IllegalArgumentException("fromIndex(" + i + ") > toIndex(" + i1 + ")");
                // The indexes i and i1 are relative to this view, and adding from turns them into
                // absolute array positions. For example, slicing [1, 3) of a view starting at 4
                // yields wrapDoubleRange(values, 5, 2).
                return wrapDoubleRange(values, from + i, i1 - i);
            }
        };
    }

    /**
     * Follows the same pattern as wrapDoubles for chars: an empty array gives CharIndexable.EMPTY,
     * and the returned view reads the array directly.
     */
    static CharIndexable.AbstractCharIndexable wrapChars(final char[] values) {
        final int len = values.length;
        if (len == 0) {
            return CharIndexable.EMPTY;
        }
        return new CharIndexable.AbstractCharIndexable() {
            @Override
            public char charAt(int i) {
                return values[i];
            }

            @Override
            public int size() {
                return len;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public CharIndexable.AbstractCharIndexable subSequence(int i, int i1) {
                if (i == 0 && i1 == len) {
                    return this;
                }
                // Ranges other than the full one go through wrapCharRange, which checks the bounds
                // and returns EMPTY when i equals i1.
                return wrapCharRange(values, i, i1 - i);
            }

            @Override
            public CharIndexable copy() {
                // Returns this same view, so the result still shares the backing array.
                return this;
            }
        };
    }

    /**
     * Works like wrapDoubleRange for chars: offset and length must fit inside the array, and a
     * zero length gives the shared EMPTY view.
     */
    static CharIndexable.AbstractCharIndexable wrapCharRange(final char[] values, final int offset, final int length) {
        if (offset < 0) {
            throw new IndexOutOfBoundsException("start=" + offset);
        }
        if (length < 0) {
            throw new IndexOutOfBoundsException("length=" + length);
        }
        if (offset + length > values.length) {
            throw new IndexOutOfBoundsException("end=" + (offset + length));
        }
        if (length == 0) {
            return CharIndexable.EMPTY;
        }

        final int len = length;
        return new CharIndexable.AbstractCharIndexable() {
            @Override
            public char charAt(int i) {
                if (i < 0 || i >= len) {
                    throw new IndexOutOfBoundsException(String.format("index=%d for char[%d]", i, len));
                }
                return values[offset + i];
            }

            @Override
            public int size() {
                return len;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public CharIndexable copy() {
                return this;
            }

            @Override
            public AbstractCharIndexable subSequence(int i, int i1) {
                if (i < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + i);
                if (i1 > len)
                    throw new IndexOutOfBoundsException("toIndex = " + i1);
                if (i > i1)
                    throw new IllegalArgumentException("fromIndex(" + i + ") > toIndex(" + i1 + ")");
                // Adds offset so the sub-sequence addresses the original array directly instead of
                // wrapping this view. For example, [2, 4) of a view at offset 3 becomes
                // wrapCharRange(values, 5, 2).
                return wrapCharRange(values, offset + i, i1 - i);
            }
        };
    }


}
