package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the maps that back the project's own map classes.
 */
public final class MapFactory {
    private MapFactory() {
    }

    /** Returns a new empty hash map; it is not synchronized. */
    public static <K, V> Map<K, V> create() {
        // A new map on each call, so no two callers share one.
        return new HashMap<>();
    }
}
