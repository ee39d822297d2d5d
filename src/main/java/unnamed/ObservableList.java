package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that tells its listeners about every element added, removed or replaced, with the index concerned.
 *
 * @param <T> the type of the elements
 */
public final class ObservableList<T> extends AbstractList<T> {
    private final List<T> items;
    private final List<ListListener<? super T>> listeners = new ArrayList<>();

    private ObservableList(final List<T> items) {
        // The list is kept, not copied; changes made to it directly reach no listener.
        this.items = items;
    }

    /**
     * Returns an observable view of the list; changes made through the view reach the list.
     */
    public static <T> ObservableList<T> wrap(final List<T> items) {
        return new ObservableList<>(items);
    }

    /** Registers a listener for changes. */
    public void addListener(final ListListener<? super T> listener) {
        listeners.add(listener);
    }

    /** Removes a registered listener. */
    public void removeListener(final ListListener<? super T> listener) {
        listeners.remove(listener);
    }

    @Override
    public T get(final int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(final int index, final T element) {
        // The list changes before the listeners are told, so they see the new state. If the change
        // throws, no listener is called.
        items.add(index, element);
        // Listeners are called on a copy of the list of listeners, so a listener may add or remove
        // listeners during the call.
        for (final ListListener<? super T> l : new ArrayList<>(listeners)) {
            l.onAdded(index, element);
        }
    }

    @Override
    public T remove(final int index) {
        final T removed = items.remove(index);
        for (final ListListener<? super T> l : new ArrayList<>(listeners)) {
            l.onRemoved(index, removed);
        }
        return removed;
    }

    @Override
    public T set(final int index, final T element) {
        final T replaced = items.set(index, element);
        for (final ListListener<? super T> l : new ArrayList<>(listeners)) {
            l.onReplaced(index, replaced, element);
        }
        return replaced;
    }
}
