/*
 * Checks that the degree and radian units convert a radian value into their own unit.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AnglesTest {
    @Test
    void convertsRadiansIntoUnit() {
        assertEquals(180.0, Angles.Degrees.fromRadians(Math.PI), 1e-12);
        assertEquals(Math.PI, Angles.Radians.fromRadians(Math.PI), 0.0);
    }
}
