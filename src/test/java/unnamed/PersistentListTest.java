/*
 * Checks PersistentList. append returns a new list and leaves the old one unchanged, and iteration
 * visits elements in append order after many appends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PersistentListTest {
  @Test
  void iteratesInOrderAcrossBlocks() {
    PersistentList<Integer> list = PersistentList.of();
    for (int i = 0; i < 200; i++) {
      // The list is reassigned each time because append returns a new list.
      list = list.append(i);
    }
    final List<Integer> seen = new ArrayList<>();
    list.forEach(seen::add);
    assertEquals(200, seen.size());
    for (int i = 0; i < 200; i++) {
      assertEquals(i, seen.get(i));
    }
  }

  @Test
  void appendKeepsTheOldListUnchanged() {
    final PersistentList<String> a = PersistentList.of("x", "y");
    final PersistentList<String> b = a.append("z");
    // a still holds only x and y after b was made from it.
    assertArrayEquals(new Object[] {"x", "y"}, a.toArray());
    assertArrayEquals(new Object[] {"x", "y", "z"}, b.toArray());
  }
}
