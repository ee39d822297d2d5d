/*
 * Checks a closed PolylineCurve, whose last segment runs from the last point back to the first.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PolylineCurveTest {
    @Test
    void closedPolylineWrapsInItsLastSegment() {
        final PolylineCurve<Point3> square = PolylineCurve.of(Arrays.asList(new Point3D(0, 0, 0), new Point3D(1, 0, 0),
                new Point3D(1, 1, 0), new Point3D(0, 1, 0)), true);
        // Four points give four segments over 0 to 4, so 3.5 is halfway along the closing segment
        // from (0,1) to (0,0).
        assertEquals(new Point3D(0, 0.5, 0), square.pointAt(3.5));
        // A subcurve ending at 4 ends back at the first point.
        assertEquals(new Point3D(0, 0, 0), square.subCurve(2.5, 4).pointAt(4));
    }
}
