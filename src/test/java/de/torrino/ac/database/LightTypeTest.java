/*
 * Checks how light type codes map to types, and the fallback for codes that have no type.
 */
package de.torrino.ac.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class LightTypeTest {
    @Test
    void mapsStoredCodes() {
        assertSame(LightType.Distant, LightType.fromCodeOrDefault(1, LightType.Spot));
        assertSame(LightType.Spot, LightType.fromCodeOrDefault(3, LightType.Distant));
    }

    @Test
    void unknownCodeGivesFallback() {
        // Code 0 maps to no light type, so the fallback comes back.
        assertSame(LightType.Point, LightType.fromCodeOrDefault(0, LightType.Point));
    }
}
