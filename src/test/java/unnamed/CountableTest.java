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
        assertTrue(countable.equals(PointList4.of("a", "b", "c")));
        assertFalse(countable.equals(PointList4.of("a", "c", "b")));
        assertFalse(countable.equals(PointList4.of("a", "b")));
    }

    @Test
    void neverEqualsAnotherCountable() {
        assertNotEquals(Countable.of("a"), Countable.fromCollection(Arrays.asList("a")));
    }

    @Test
    void sortedWithComparatorOrdersACopy() {
        final Countable<Integer> countable = Countable.of(3, 1, 2);
        assertEquals(PointList4.of(1, 2, 3), countable.sorted(Integer::compare));
        assertEquals(PointList4.of(3, 1, 2), countable.sorted());
    }
}
