/*
 * Checks angle conversions from DXF degrees and radians, the argument order of the two vector
 * factories, and normalizing with and without keeping the sign.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AngleTest {
    @Test
    void dxfValuesAreDegrees() {
        assertEquals(Math.PI / 2, Angle.fromDxf(90).getRadians(), 1e-12);
        assertEquals(45, Angle.ofRadians(Math.PI / 4).getDegrees(), 1e-12);
    }

    @Test
    void vectorAngleTakesYFirst() {
        // 90 degrees from (1, 0) shows fromComponents takes y first, while fromVector takes x
        // first and gets 90 from (0, 1).
        assertEquals(90, Angle.fromComponents(1, 0).getDegrees(), 1e-12);
        assertEquals(90, Angle.fromVector(0, 1).getDegrees(), 1e-12);
    }

    @Test
    void normalizedKeepsSignOnlyWhenAsked() {
        // -450 degrees reduces to -90 when the sign is kept and to 270 when the result must be
        // positive.
        assertEquals(-90, Angle.ofDegrees(-450).normalized(true).getDegrees(), 1e-9);
        assertEquals(270, Angle.ofDegrees(-450).normalized(false).getDegrees(), 1e-9);
    }
}
