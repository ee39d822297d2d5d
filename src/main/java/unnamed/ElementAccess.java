/*
 * Looks up an element by index in an array or ListLike list, returning null for an out-of-range
 * index. The getOrDefault forms turn a null result into the given default, so a stored null also
 * gives the default.
 */
package unnamed;

public class ElementAccess {

    public static<E> E getOrNull(E[] array, int index) {
        if (index < 0 || index >= array.length) return null;
        return array[index];
    }

    public static<E> E getOrNull(ListLike<E> immutableList, int index) {
        if (index < 0 || index >= immutableList.size()) return null;
        return immutableList.get(index);
    }

    public static<E> E getOrDefault(E[] array, int index, E defaultElement) {
        E element = getOrNull(array, index);
        if (element == null) return defaultElement;
        return element;
    }

    public static<E> E getOrDefault(ListLike<E> immutableList, int index, E defaultElement) {
        E element = getOrNull(immutableList, index);
        if (element == null) return defaultElement;
        return element;
    }

}
