package de.torrino.gimmicks.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Changes of the third state reach the box's listeners, so it is repainted. */
class TriStateCheckBoxTest {

    @Test
    void enteringAndLeavingIndeterminateIsAnnounced() {
        final TriStateCheckBox box = new TriStateCheckBox();
        final AtomicInteger changes = new AtomicInteger();
        box.addChangeListener(e -> changes.incrementAndGet());
        box.setState(null);
        assertEquals(1, changes.get());
        box.setState(false);
        assertEquals(2, changes.get());
    }
}
