/*
 * Checks that a size-bounded cache evicts the least recently used entry, and that a read counts as
 * a use.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CacheMapTest {

    @Test
    void dropsTheEntryUsedLongestAgo() {
        // With room for two entries, the third put must evict one.
        final CacheMap<String, Integer> cache = new CacheMap<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // reading a makes b the entry used longest ago
        assertEquals(1, cache.get("a"));
        // b is the entry used longest ago, so it is evicted and a and c remain.
        cache.put("c", 3);
        assertEquals(2, cache.size());
        assertTrue(cache.containsKey("a"));
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("c"));
    }
}
