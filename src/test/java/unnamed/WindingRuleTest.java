/*
 * Checks that WindingRule maps the PathIterator winding constants to its own constants and rejects
 * other values.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.awt.geom.PathIterator;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WindingRuleTest {
    @Test
    void mapsPathIteratorConstants() {
        assertSame(WindingRule.EvenOdd, WindingRule.fromInt(PathIterator.WIND_EVEN_ODD));
        // Both fromInt and of are exercised, each with one constant.
        assertSame(WindingRule.NonZero, WindingRule.of(PathIterator.WIND_NON_ZERO));
    }

    @Test
    void rejectsUnknownRule() {
        // 7 matches neither WIND_EVEN_ODD nor WIND_NON_ZERO.
        assertThrows(IllegalArgumentException.class, () -> WindingRule.fromInt(7));
    }
}
