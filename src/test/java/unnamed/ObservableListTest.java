/*
 * Checks that ObservableList writes through to the wrapped list and tells listeners of each add,
 * remove and replace, with the index involved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObservableListTest {

    @Test
    void reportsAddRemoveAndReplaceWithIndex() {
        final List<String> backing = new LinkedList<>();
        final ObservableList<String> list = ObservableList.wrap(backing);
        final List<String> events = new ArrayList<>();
        // Each callback records a sign for the kind of change, then the index and the elements;
        // for example "=0ac" means a at index 0 was replaced by c.
        list.addListener(new ListListener<String>() {
            @Override
            public void onAdded(int index, String element) {
                events.add("+" + index + element);
            }

            @Override
            public void onRemoved(int index, String element) {
                events.add("-" + index + element);
            }

            @Override
            public void onReplaced(int index, String replaced, String replacement) {
                events.add("=" + index + replaced + replacement);
            }
        });
        list.add("a");
        list.add("b");
        assertEquals("a", list.set(0, "c"));
        // Removing by value still reports the index the element had, which is 1.
        list.remove("b");
        assertEquals(List.of("+0a", "+1b", "=0ac", "-1b"), events);
        // The changes appear in the wrapped LinkedList itself.
        assertEquals(List.of("c"), backing);
    }
}
