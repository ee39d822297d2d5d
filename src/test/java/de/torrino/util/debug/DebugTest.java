/*
 * Registers a listener with the debug log and checks that only messages passing the mask reach it,
 * formatted with positional arguments and paired with the caller's stack line.
 */
package de.torrino.util.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DebugTest {

    @Test
    void listenersGetTheMessagesThatPassTheMask() {
        List<String> messages = new ArrayList<>();
        List<String> callers = new ArrayList<>();
        Debug.addListener((message, stackTrace) -> {
            messages.add(message);
            callers.add(stackTrace);
        });
        // With only WARNING in the mask, the trace call below must not reach the listener.
        Debug.setMask(Debug.WARNING);
        try {
            Debug.trace("hidden %0", 1);
            // %0, %1 and %2 take the arguments in order, giving "Unexpected group 5:X for me".
            Debug.warn("Unexpected group %0:%1 for %2", 5, "X", "me");
            assertEquals(List.of("Unexpected group 5:X for me"), messages);
            // The stack trace text starts at the test method that called warn, not inside the
            // debug class.
            assertTrue(callers.get(0).startsWith(DebugTest.class.getName() + ".listenersGetTheMessagesThatPassTheMask("));
        } finally {
            // The mask is process-wide, so it is widened again even if an assertion fails.
            Debug.setMask(Debug.DEBUG | Debug.MESSAGE | Debug.WARNING | Debug.ERROR | Debug.STACK_TRACES);
        }
    }
}
