package de.torrino.ac.database;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Lists;

/**
 * Map<String,?> with possibility for listeners.
 *
 * @param <T> entry type
 */
public class ListenableMap<T> implements TypedReference<T> {
    /**
     * Keys are always stored through normalizeKey, so lookups, tests and removals ignore letter
     * case.
     */
    private final Map<String, T> entries;

    private final Collection<ReferenceObserver<? super T>> listeners = Lists.wrap(new LinkedList<>());

    /**
     * Construct empty map for entries of arbitrary value.
     */
    public ListenableMap() {
        entries = new HashMap<>();
    }

    /**
     * Construct a map with the same entries as given map.
     *
     * @param original original map whose contents to use
     */
    public ListenableMap(ListenableMap<? extends T> original) {
        entries = new HashMap<>(original.entries);
    }

    /**
     * Every stored and looked-up key passes through here. Upper-casing uses the default locale,
     * and a null key throws.
     */
    public static String normalizeKey(String key) {
        return key.toUpperCase();
    }

    /**
     * Register entry under given refName.
     *
     * @param refName refName to use
     * @param entry   value
     */
    public void put(String refName, T entry) {
        final String normalizedName = normalizeKey(refName);

        // Replacing an entry reaches listeners as a removal followed by an addition. Listeners get
        // refName as passed, not normalized.
        if (entries.containsKey(normalizedName))
            fireRemoved(refName);

        entries.put(normalizeKey(refName), entry);

        fireAdded(refName);
    }

    /**
     * Get value that was registered under given refName.
     *
     * @param refName refName of value
     * @return value with the given refName (null if not registered)
     */
    public T getValue(String refName) {
        return entries.get(normalizeKey(refName));
    }

    /**
     * Null when nothing is registered under refName or the stored list is empty; otherwise its
     * last element.
     */
    public static <T> T getLast(ListenableMap<List<T>> map, String refName) {
        List<T> value = map.getValue(normalizeKey(refName));

        return value == null || value.isEmpty() ? null : value.get(value.size() - 1);
    }

    /**
     * @return all registered values.
     */
    public Collection<T> values() {
        // Backed by the map, so changes made through this view bypass the listeners.
        return entries.values();
    }

    /**
     * @return all registered refNames.
     */
    public Set<String> keys() {
        return entries.keySet();
    }

    /**
     * Determine if some value with given refName is registered.
     *
     * @param refName refName in question
     * @return true if a value with the given refName is registered
     */
    public boolean hasKey(String refName) {
        return entries.containsKey(normalizeKey(refName));
    }

    T removeEntry(String refName) {
        T value = entries.remove(normalizeKey(refName));

        // A key mapped to null counts as absent here, so removing it fires nothing.
        if (value != null)
            fireRemoved(refName);

        return value;
    }

    private void fireAdded(String refName) {
        for (ReferenceObserver<? super T> listener : listeners)
            listener.referenceAdded(this, refName);
    }

    private void fireRemoved(String refName) {
        for (ReferenceObserver<? super T> listener : listeners)
            listener.referenceRemoved(this, refName);
    }
}
