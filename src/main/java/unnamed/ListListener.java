package unnamed;

/**
 * Told about changes of an observed list, with the index of the change.
 *
 * @param <T> the element type
 */
public interface ListListener<T> {
    /**
     * An element was added at the index.
     */
    void onAdded(int index, T element);

    /**
     * An element was removed from the index.
     */
    void onRemoved(int index, T element);

    /**
     * The element at the index was replaced.
     */
    void onReplaced(int index, T replaced, T replacement);
}
