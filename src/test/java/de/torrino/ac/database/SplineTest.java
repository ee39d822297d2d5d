/*
 * Reads two SPLINE entities from DXF text built in memory and checks the flags and knot
 * parameterization the loader gives them. Each test parses its own drawing and takes the first
 * model space entity, which is the only one there.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SplineTest {
    @Test
    void splineWithControlPointsAtOneHeightIsPlanar() throws Exception {
        // A cubic spline (group 71 = 3) with 8 knots and 4 control points, as knots = control
        // points + degree + 1 = 4 + 3 + 1. Its flag word 70 is 0, and every control point has z =
        // 2.0.
        final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
                "0", "SECTION", "2", "ENTITIES",
                "0", "SPLINE", "8", "0", "70", "0", "71", "3", "72", "8", "73", "4",
                "40", "0.0", "40", "0.0", "40", "0.0", "40", "0.0", "40", "1.0", "40", "1.0", "40", "1.0", "40", "1.0",
                "10", "0.0", "20", "0.0", "30", "2.0", "10", "10.0", "20", "20.0", "30", "2.0",
                "10", "20.0", "20", "-20.0", "30", "2.0", "10", "30.0", "20", "0.0", "30", "2.0",
                "0", "ENDSEC", "0", "EOF", "");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);

        final Spline<?> spline = (Spline<?>) drawing.getEntities().getModelSpaceEntities().iterator().next();
        // No planar bit was written, so the flag can only come from the loader finding all control
        // points at one height.
        assertTrue(spline.getFlags().contains(Spline.SplineFlag.Planar));
    }

    @Test
    void newerSplineKeepsLinearFlagAndCustomParameterization() throws Exception {
        // Version AC1024 with flag word 504, degree 1, and no knots or control points at all.
        final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1024", "0", "ENDSEC",
                "0", "SECTION", "2", "ENTITIES", "0", "SPLINE", "8", "0", "70", "504", "71", "1", "0", "ENDSEC", "0", "EOF", "");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);

        final Spline<?> spline = (Spline<?>) drawing.getEntities().getModelSpaceEntities().iterator().next();
        assertTrue(spline.getFlags().contains(Spline.SplineFlag.Linear));
        // Both values have to come from the flag word alone, since nothing else is given.
        assertEquals(Spline.KnotParameterization.Custom, spline.getKnotParameterization());
    }
}
