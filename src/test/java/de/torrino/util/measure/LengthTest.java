/*
 * Checks conversion between length units, including a derived unit, and looking units up by
 * numeric code and by name with their fallbacks.
 */
package de.torrino.util.measure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LengthTest {

    @Test
    void convertsBetweenUnits() {
        assertEquals(25.4, Length.inches(1).valueIn(LengthUnit.MILLIMETER), 1e-12);
        // 50.8 mm measured in one-inch steps is 50.8 / 25.4 = 2.
        assertEquals(2.0, Length.millimeters(50.8).inUnitsOf(new Length(1, LengthUnit.INCH)), 1e-12);
        assertEquals(Length.inches(1), Length.millimeters(25.4));
        // A unit of 1/1200 inch fits 1200 times into one inch.
        assertEquals(1200, Length.inches(1).valueIn(new LengthUnit(LengthUnit.INCH.scaled(1. / 1200), "dots", "dots")), 1e-9);
    }

    @Test
    void findsUnitsByCodeAndName() {
        assertEquals(LengthUnit.FOOT, LengthUnit.of(2));
        // An unknown code gives null here, while the two-argument form returns the given fallback.
        assertNull(LengthUnit.of(99));
        assertEquals(LengthUnit.None, LengthUnit.of(99, LengthUnit.None));
        assertEquals(LengthUnit.INCH, LengthUnit.fromName("in"));
        // An unknown name falls back to DEFAULT instead of failing.
        assertEquals(LengthUnit.DEFAULT, LengthUnit.fromName("parsec"));
    }
}
