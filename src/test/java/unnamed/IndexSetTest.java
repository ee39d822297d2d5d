/*
 * Checks that IndexSet holds each index once, in ascending order, and that with() leaves the set
 * it is called on unchanged.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.PrimitiveIterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class IndexSetTest {
    @Test
    void keepsIndexesSortedAndOnce() {
        // 5 is added twice, so the size is 3, and iteration yields 1, 3, 5 whatever the insertion
        // order.
        final IndexSet set = IndexSet.empty().with(5).with(1).with(5).with(3);
        assertEquals(3, set.size());
        final PrimitiveIterator.OfInt it = set.intIterator();
        assertEquals(1, it.nextInt());
        assertEquals(3, it.nextInt());
        assertEquals(5, it.nextInt());
        assertFalse(it.hasNext());
    }

    @Test
    void emptySetStaysEmpty() {
        // The result of with is discarded, so the shared empty set must not have grown.
        IndexSet.empty().with(2);
        assertEquals(0, IndexSet.empty().size());
    }
}
