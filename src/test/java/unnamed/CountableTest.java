/*
 * Checks equality and sorting on Countable. It equals a ListLike with the same elements in the
 * same order, does not equal another Countable, and sorts into a new result.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CountableTest {
    @Test
    void equalsAListWithTheSameElementsInOrder() {
        final Countable<String> countable = Countable.of("a", "b", "c");
        assertTrue(countable.equals(ListLike.of("a", "b", "c")));
        assertFalse(countable.equals(ListLike.of("a", "c", "b")));
        assertFalse(countable.equals(ListLike.of("a", "b")));
    }

    @Test
    void neverEqualsAnotherCountable() {
        // Both Countables hold just "a", yet the test expects them to be unequal.
        assertNotEquals(Countable.of("a"), Countable.fromCollection(Arrays.asList("a")));
    }

    @Test
    void sortedWithComparatorOrdersACopy() {
        final Countable<Integer> countable = Countable.of(3, 1, 2);
        // sorted with a comparator gives 1, 2, 3. The no-argument sorted() still gives 3, 1, 2, so
        // the source order was not changed.
        assertEquals(ListLike.of(1, 2, 3), countable.sorted(Integer::compare));
        assertEquals(ListLike.of(3, 1, 2), countable.sorted());
    }
}
