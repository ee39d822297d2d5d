/*
 * Adapts a java.util.List to ListLike.Base by delegating size and get to it, so the view reflects
 * later changes to the list. Sub-lists become ObjectSubList views that hold this view and the
 * bounds. The unmodifiable views wrap the same list, while toImmutable copies the elements into a
 * fresh ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Spliterator;

final class ListView<T> extends ListLike.Base<T> {
    /** The empty list. */
    static final ListView<Object> EMPTY = new ListView<>(Collections.emptyList());

    final List<T> list;

    ListView(List<T> list) {
        this.list = list;
    }

    ListLike.Base<T> view() {
        return this;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public T get(int i) {
        return list.get(i);
    }

    @Override
    public Collection<T> asUnmodifiableCollection() {
        return Collections.unmodifiableCollection(list);
    }

    @Override
    public List<T> asUnmodifiableList() {
        return Collections.unmodifiableList(list);
    }

    @Override
    public ListLike<T> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size())
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
        int len = toIndex - fromIndex;
        // An empty range returns ListLike.empty(). Otherwise the sub-list records its length and
        // both absolute bounds into this view's list.
        return len == 0 ? ListLike.empty() : new ObjectSubList<T>(this, len, fromIndex, toIndex);
    }

    @Override
    public ListLike<T> toImmutable() {
        return new ListView<>(new ArrayList<>(list));
    }

    @Override
    public Spliterator<T> spliterator() {
        return newSpliterator();
    }

    public Spliterator<T> newSpliterator() {
        // The spliterator spans indexes 0 to size over this view.
        return new ListLike.ObjectListSpliterator<>(this, 0, size(), true);
    }
}
