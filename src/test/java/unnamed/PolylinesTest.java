/*
 * Checks that a closed four-point polyline takes a negative parameter and wraps it back onto its
 * closing segment.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PolylinesTest {
    @Test
    void closedParameterWrapsOntoTheLastSegment() {
        final PolylineCurve<Point3D> square = Polylines.fromList(Arrays.asList(new Point3D(0, 0, 0), new Point3D(1, 0, 0),
                new Point3D(1, 1, 0), new Point3D(0, 1, 0)), true);
        // With four segments, -0.5 lands halfway along the closing segment from (0,1) to (0,0).
        assertEquals(new Point3D(0, 0.5, 0), square.pointAt(-0.5));
    }
}
