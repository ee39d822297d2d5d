/*
 * Checks ContextMap built from a plain map. Mapping entries or values keeps the keys and their
 * insertion order, and an empty source gives the shared empty instance.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContextMapTest {
    @Test
    void mapsValuesAndKeepsKeys() {
        final Map<String, Integer> source = new LinkedHashMap<>();
        source.put("1:1", 1);
        source.put("1:50", 50);
        // The entry function sees both key and value, so each result is "key=value", for example
        // "1:50=50".
        final ContextMap<String, String> mapped = ContextMap.of(source).map(e -> e.key + "=" + e.getValue());
        assertEquals("1:50=50", mapped.get("1:50"));
        assertEquals(2, mapped.entries().size());
        // The first entry is "1:1" because the LinkedHashMap source was filled in that order.
        assertEquals("1:1", mapped.entries().iterator().next().getKey());
        assertEquals(Integer.valueOf(100), ContextMap.of(source).mapValues(v -> v * 2).get("1:50"));
        assertTrue(mapped.containsKey("1:1"));
    }

    @Test
    void emptySourceGivesSharedEmptyMap() {
        final ContextMap<String, Integer> map = ContextMap.of(new LinkedHashMap<>());
        // assertSame requires the very instance returned by ContextMap.empty(), not just an equal
        // map.
        assertSame(ContextMap.empty(), map);
        assertTrue(map.isEmpty());
        assertNull(map.get("x"));
    }
}
