package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps only the most recently used entries: when it grows beyond its capacity, the
 * entry used longest ago is dropped.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    /** The number of entries kept by default. */
    public static final int DEFAULT_CAPACITY = 64;

    private final int capacity;

    /**
     * Creates a cache of the default capacity.
     */
    public CacheMap() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Creates a cache keeping at most the given number of entries.
     */
    public CacheMap(int capacity) {
        // The true flag selects access order, so get moves an entry to the end and the eldest
        // entry becomes the least recently used one. 16 and 0.75 are the usual LinkedHashMap
        // defaults.
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // This is checked after each insertion, so the map never holds more than capacity entries.
        // With a capacity of 0, each put is dropped at once.
        return size() > capacity;
    }
}
