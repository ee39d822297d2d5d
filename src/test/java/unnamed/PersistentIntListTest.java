/*
 * Checks PathChain, a persistent list of ints. insert and appendTo return new chains and leave the
 * source intact. Long chains built by appending or from arrays keep every value in order, and
 * insert checks its index.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PersistentIntListTest {
    @Test
    void insertShiftsLaterValuesAndKeepsTheSource() {
        final PathChain source = PathChain.of(1, 2, 4);
        // insert(2, 3) puts 3 at index 2 and shifts 4 to index 3.
        final PathChain inserted = source.insert(2, 3);
        assertArrayEquals(new int[] {1, 2, 3, 4}, inserted.toIntArray());
        assertArrayEquals(new int[] {1, 2, 4}, source.toIntArray());
    }

    @Test
    void appendingPastOneLeafKeepsTheOrder() {
        PathChain chain = PathChain.empty();
        for (int i = 0; i < 200; i++) {
            // The chain is reassigned each time because appendTo returns a new chain.
            chain = chain.appendTo(i);
        }
        assertEquals(200, chain.size());
        for (int i = 0; i < 200; i++) {
            assertEquals(i, chain.getInt(i));
        }
    }

    @Test
    void copyOfALongListSplitsIntoEqualValues() {
        final int[] values = new int[300];
        for (int i = 0; i < values.length; i++) {
            values[i] = 3 * i;
        }
        // The 300 values 0, 3, … 897 must come back unchanged after formatIntList.
        assertArrayEquals(values, PathChain.formatIntList(PathChain.of(values)).toIntArray());
    }

    @Test
    void insertIntoALongChainKeepsTheLaterValues() {
        final int[] values = new int[5000];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        final int[] expected = new int[5001];
        for (int i = 0; i < expected.length; i++) {
            // Indexes 0 to 99 keep their values, index 100 holds -1, and each later index i holds
            // i - 1, ending with 4999 at index 5000.
            expected[i] = i < 100 ? i : i == 100 ? -1 : i - 1;
        }
        assertArrayEquals(expected, PathChain.of(values).insert(100, -1).toIntArray());
    }

    @Test
    void emptyChainTakesOnlyIndexZero() {
        // An empty chain accepts only index 0; index 1 is past its end and throws.
        assertThrows(IndexOutOfBoundsException.class, () -> PathChain.empty().insert(1, 5));
    }
}
