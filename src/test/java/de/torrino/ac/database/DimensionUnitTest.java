/*
 * Checks that dimension unit codes map to their constants and that codes outside the table give
 * the fallback.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DimensionUnitTest {

    @Test
    void codesAreOrdinalsWithFallback() {
        assertEquals(DimensionUnit.Millimeters, DimensionUnit.fromCodeOrDefault(4, DimensionUnit.Unitless));
        assertEquals(DimensionUnit.Inches, DimensionUnit.fromCodeOrDefault(99, DimensionUnit.Inches));
        // A code that is too large, such as 99, and a negative code both return the fallback.
        assertEquals(DimensionUnit.Inches, DimensionUnit.fromCodeOrDefault(-1, DimensionUnit.Inches));
    }
}
