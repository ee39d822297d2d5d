/*
 * Checks that a WrappedStyle around BLACK_THAWED resolves to the delegate's OnThawed appearance,
 * even when given null.
 */
package de.torrino.drawing.model;

import de.torrino.ac.database.Layer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WrappedStyleTest {
    @Test
    void layerVisibilityComesFromTheDelegate() {
        assertEquals(Layer.LayerAppearance.OnThawed, new WrappedStyle(BasicStyle.BLACK_THAWED).resolve(null));
    }
}
