/*
 * Checks the code lookups of visual style enums: a code picks the constant with that ordinal, an
 * unknown code returns the given fallback, and an edge mask yields one flag per set bit.
 */
package unnamed;

import de.torrino.util.Iterables;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VisualStyleCodesTest {
    @Test
    void codesAreOrdinals() {
        // Code 2 gives the third constant of each enum, whatever the fallback.
        assertSame(LightingModel.Phong, LightingModel.fromCode(2, LightingModel.Invisible));
        assertSame(JitterQuantity.High, JitterQuantity.fromCode(2, JitterQuantity.Low));
    }

    @Test
    void unknownCodeGivesFallback() {
        assertSame(LightingModel.Gooch, LightingModel.fromCode(7, LightingModel.Gooch));
        // A negative code falls back just as a code past the last constant does.
        assertSame(JitterQuantity.Medium, JitterQuantity.fromCode(-1, JitterQuantity.Medium));
    }

    @Test
    void edgeStyleMaskSelectsEdgeKinds() {
        // 0b101 sets bits 0 and 2, selecting Visible and Obscured but not Silhouette.
        Iterables<EdgeDisplayFlags> flags = EdgeDisplayFlags.fromMask(0b101);
        assertTrue(flags.contains(EdgeDisplayFlags.Visible));
        assertTrue(flags.contains(EdgeDisplayFlags.Obscured));
        assertFalse(flags.contains(EdgeDisplayFlags.Silhouette));
    }
}
