/*
 * Presents the range from offset up to end of a ListView's list as a list of its own, reading
 * elements straight from the source's backing list.
 */
package unnamed;

import java.util.Spliterator;

class ObjectSubList<T> extends ListLike.Base<T> {
    final int size;
    final int offset;
    final int end;
    final ListView<T> source;

    ObjectSubList(ListView<T> source, int newSize, int offset, int end) {
        this.source = source;
        this.size = newSize;
        this.offset = offset;
        this.end = end;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public T get(int i) {
        // The index is checked against this range before offset is added; for example, get(0) of
        // range [3, 7) reads list element 3.
        if (i < 0 || i >= size)
            throw new IndexOutOfBoundsException("No such element: " + i);
        return source.list.get(i + offset);
    }

    @Override
    public ListLike<T> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size)
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
        // Bounds are checked here in local terms, then shifted by offset and sliced from the
        // source, so nested sub-lists stay one level deep.
        return source.view().subList(offset + fromIndex, offset + toIndex);
    }

    @Override
    public ListLike<T> toImmutable() {
        return toList();
    }

    @Override
    public Spliterator<T> spliterator() {
        return newSpliterator();
    }

    public Spliterator<T> newSpliterator() {
        // Spans the absolute indexes from offset to end of the source.
        return new ListLike.ObjectListSpliterator<>(source.view(), offset, end, true);
    }
}
