/*
 * Checks ObjectIndexable. Its size stays fixed. setFrom overwrites elements from the start and
 * leaves the rest. A longer source throws, and firstN takes at most n elements.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectIndexableTest {

    @Test
    void generatesAndReplacesElements() {
        final ObjectIndexable<StringBuilder> seq = ObjectIndexable.generate(3, StringBuilder::new);
        assertEquals(3, seq.size());
        // Only two values are supplied, so the third keeps its empty builder and the texts are
        // "a", "b", "".
        seq.setFrom(Arrays.asList(new StringBuilder("a"), new StringBuilder("b")));
        final List<String> texts = new ArrayList<>();
        for (StringBuilder sb : seq) {
            texts.add(sb.toString());
        }
        assertEquals(Arrays.asList("a", "b", ""), texts);
    }

    @Test
    void keepsItsSize() {
        final ObjectIndexable<Integer> seq = ObjectIndexable.from(Arrays.asList(1, 2));
        // Three values do not fit a size-2 sequence, so setFrom throws instead of growing it.
        assertThrows(IndexOutOfBoundsException.class, () -> seq.setFrom(Arrays.asList(1, 2, 3)));
        assertTrue(ObjectIndexable.empty().isEmpty());
    }

    @Test
    void takesTheFirstElements() {
        final ObjectIndexable<Integer> seq = ObjectIndexable.firstN(2, Arrays.asList(7, 8, 9));
        assertEquals(2, seq.size());
        assertEquals(8, seq.get(1));
        // Asking for 5 elements from a one-element list gives size 1, not an error.
        assertEquals(1, ObjectIndexable.firstN(5, Arrays.asList(4)).size());
    }
}
