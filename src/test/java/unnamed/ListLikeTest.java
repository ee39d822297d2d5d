/*
 * Checks ListLike. Appending and shifting return new lists and leave the source intact, lookups
 * and mapping work, and an empty list has no first element.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ListLikeTest {
    @Test
    void editsReturnNewLists() {
        final ListLike<String> list = ListLike.of("a", "b", "c");
        assertEquals(Arrays.asList("a", "b", "c", "d"), list.withAppended("d").asUnmodifiableList());
        // shift(1) moves each element one place right and wraps the last one, "c", round to the
        // front.
        assertEquals(Arrays.asList("c", "a", "b"), list.shift(1).asUnmodifiableList());
        // The size is still 3 after both edits, so neither edit changed list.
        assertEquals(3, list.size());
    }

    @Test
    void findsAndMaps() {
        final ListLike<String> list = ListLike.copyOf(Arrays.asList("x", "yy", "zzz"));
        assertEquals(1, list.findIndex(s -> s.length() == 2));
        assertEquals(Arrays.asList(1, 2, 3), list.map(String::length).asUnmodifiableList());
        // suffix(1) drops the first element, and equality with a ListLike.of result compares
        // contents.
        assertEquals(ListLike.of("yy", "zzz"), list.suffix(1));
    }

    @Test
    void emptyListHasNoFirst() {
        assertTrue(ListLike.empty().isEmpty());
        // first() on an empty list throws NoSuchElementException rather than returning null.
        assertThrows(NoSuchElementException.class, () -> ListLike.empty().first());
    }
}
