/*
 * Checks that the first element is returned, or the fallback when the list is empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionUtilTest {

    @Test
    void returnsFirstElementOrFallback() {
        assertEquals("x", CollectionUtil.firstOrDefault(List.of("x", "y"), "z"));
        assertEquals("z", CollectionUtil.firstOrDefault(Collections.<String>emptyList(), "z"));
    }
}
