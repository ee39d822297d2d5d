/*
 * Checks that a HashSetAdapter finds and removes members through a case-insensitive equivalence
 * rather than through equals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Members of a hash set adapter are found through the equivalence.
 */
class HashSetAdapterTest {

  /**
   * The hash lower-cases with Locale.ROOT so that strings equal ignoring case get the same hash,
   * which keeps it consistent with equalsIgnoreCase.
   */
  private static final KeyedEquivalence<String> IGNORE_CASE = new KeyedEquivalence<>(
      s -> s.toLowerCase(Locale.ROOT).hashCode(), String::equalsIgnoreCase, s -> s.trim());

  @Test
  void equivalentElementsAreFoundAndRemoved() {
    final HashSetAdapter<String> set = new HashSetAdapter<>(IGNORE_CASE, List.of("Edge", "Face"));
    assertTrue(set.contains("EDGE"));
    assertTrue(set.remove("face"));
    // Once remove("face") succeeds, no case variant of it remains in the set.
    assertFalse(set.contains("Face"));
  }
}
