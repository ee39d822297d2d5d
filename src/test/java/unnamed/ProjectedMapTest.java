/*
 * Drives a ProjectedMap through a case-insensitive equivalence that also trims keys, checking that
 * equivalent keys collapse into one entry and that the trimmed key is the one stored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Keys of a projected map are compared through the equivalence.
 */
class ProjectedMapTest {

  /**
   * Hashing the lower-cased string makes keys that are equal ignoring case hash alike; the third
   * function trims each key, as the second test shows.
   */
  private static final KeyedEquivalence<String> IGNORE_CASE = new KeyedEquivalence<>(
      s -> s.toLowerCase(Locale.ROOT).hashCode(), String::equalsIgnoreCase, s -> s.trim());

  @Test
  void equivalentKeysShareOneEntry() {
    final ProjectedMap<String, Integer> map = new ProjectedMap<>(IGNORE_CASE);
    assertNull(map.put("Edge", 1));
    // put returns the earlier value 1 and replaces it, keeping a single entry.
    assertEquals(1, map.put("EDGE", 2));
    assertEquals(1, map.size());
    assertEquals(2, map.get("edge"));
    assertTrue(map.containsKey("eDgE"));
    assertNull(map.get("vertex"));
  }

  @Test
  void storesTheExtractedKey() {
    final ProjectedMap<String, Integer> map = new ProjectedMap<>(IGNORE_CASE);
    map.put("  face ", 7);
    // The key comes back as "face", without the spaces of the key given to put.
    assertEquals("face", map.keySet().iterator().next());
    assertEquals(7, map.remove("FACE"));
    assertTrue(map.isEmpty());
  }
}
