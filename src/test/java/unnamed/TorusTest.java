/*
 * Reads a torus marked reverse_v from SAT text and checks that the reversed v range puts the
 * evaluated point at -45 degrees.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisUtil;

class TorusTest {
    @Test
    void reversedTorusRevolvesOverTheNegatedRange() throws AcisException {
        final Torus torus = new Torus();
        torus.read(AcisUtil.createReader(400, null, "0 0 0 0 0 1 10 2 1 0 0 reverse_v I I I I #"));
        // v from 0 to 90 degrees, reversed, covers -90 to 0 degrees: its middle lies at -45 degrees.
        final Coord p = torus.evaluate(RealInterval.of(0, 2 * Math.PI), RealInterval.of(0, Math.PI / 2)).evaluate(0, Math.PI / 4);
        // A positive x with y = -x gives an angle of -45 degrees in the xy plane.
        assertTrue(p.get(Axis.X) > 1, "x " + p.get(Axis.X));
        assertEquals(-p.get(Axis.X), p.get(Axis.Y), 1e-9);
    }
}
