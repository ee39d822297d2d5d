/*
 * Reads small DXF texts and checks the entities section. It covers the bounds from toPath for
 * lines, circles, block inserts, ellipses and polylines, text angles given in degrees and read
 * back as radians, and that a membership test leaves model space unchanged.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;
import unnamed.Bounds3DBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EntitiesSectionTest {
    /**
     * Wraps the given entity groups, each already a LF-joined string, in a header and an ENTITIES
     * section, then reads them through the constructor that takes no length.
     */
    private static Drawing read(String... entities) throws Exception {
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
                + String.join("\n", entities) + "\n0\nENDSEC\n0\nEOF\n";
        return new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
    }

    @Test
    void boundsCoverAllEntities() throws Exception {
        // The line spans 0..10 in x and 0..5 in y, and the circle of radius 3 about the origin
        // spans -3..3 in both, so the bounds run from (-3,-3) to (10,5).
        final Drawing drawing = read(
                "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n10.0\n21\n5.0\n31\n0.0",
                "0\nCIRCLE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n40\n3.0");
        final Bounds3DBuilder bounds = drawing.getEntities().toPath();
        assertTrue(bounds.isValid());
        assertEquals(-3.0, bounds.getMin().getX(), 1e-6);
        assertEquals(-3.0, bounds.getMin().getY(), 1e-6);
        assertEquals(10.0, bounds.getMax().getX(), 1e-6);
        assertEquals(5.0, bounds.getMax().getY(), 1e-6);
    }

    @Test
    void blockInsertsAreMovedToTheirInsertionPoint() throws Exception {
        // Block BOX holds a line from (0,0) to (1,2). The INSERT places it at (5,5), so the moved
        // line runs from (5,5) to (6,7), and the bounds must match that rather than the block's
        // own coordinates.
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n"
                + "0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n8\n0\n2\nBOX\n70\n0\n10\n0.0\n20\n0.0\n30\n0.0\n3\nBOX\n"
                + "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n1.0\n21\n2.0\n31\n0.0\n0\nENDBLK\n8\n0\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nBOX\n10\n5.0\n20\n5.0\n30\n0.0\n0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final Bounds3DBuilder bounds = drawing.getEntities().toPath();
        assertEquals(5.0, bounds.getMin().getX(), 1e-6);
        assertEquals(5.0, bounds.getMin().getY(), 1e-6);
        assertEquals(6.0, bounds.getMax().getX(), 1e-6);
        assertEquals(7.0, bounds.getMax().getY(), 1e-6);
    }

    @Test
    void ellipsesAndPolylinesAreDrawn() throws Exception {
        // The ellipse's major axis ends at (4,0) with ratio 0.5, so over the full parameter range
        // 0..2π it spans -4..4 in x and -2..2 in y. The polyline's vertices reach (6,1), which
        // raises max x to 6 but stays inside the y range.
        final Drawing drawing = read(
                "0\nELLIPSE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n4.0\n21\n0.0\n31\n0.0\n40\n0.5\n41\n0.0\n42\n6.283185307179586",
                "0\nPOLYLINE\n8\n0\n66\n1\n10\n0.0\n20\n0.0\n30\n0.0\n70\n0",
                "0\nVERTEX\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0",
                "0\nVERTEX\n8\n0\n10\n6.0\n20\n1.0\n30\n0.0",
                "0\nSEQEND\n8\n0");
        final Bounds3DBuilder bounds = drawing.getEntities().toPath();
        assertEquals(-4.0, bounds.getMin().getX(), 1e-3);
        assertEquals(-2.0, bounds.getMin().getY(), 1e-3);
        assertEquals(6.0, bounds.getMax().getX(), 1e-3);
        assertEquals(2.0, bounds.getMax().getY(), 1e-3);
    }

    @Test
    void textAnglesAreReadInDegrees() throws Exception {
        // Group 50 holds 90 and group 51 holds 15, both in degrees; the test reads them back as
        // radians through getFontStyle and getBackground.
        final TextEntity text = (TextEntity) read(
                "0\nTEXT\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n40\n2.5\n1\nUp\n50\n90.0\n51\n15.0")
                .getEntities().getModelSpaceEntities().iterator().next();
        assertEquals(Math.PI / 2, text.getFontStyle().getRadians(), 1e-9);
        assertEquals(Math.toRadians(15), text.getBackground().getRadians(), 1e-9);
    }

    @Test
    void askingWhetherModelSpaceHoldsAnEntityKeepsIt() throws Exception {
        final EntitiesSection section = read(
                "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n10.0\n21\n5.0\n31\n0.0").getEntities();
        // contains on the model space list must not take the entity out: afterwards the count is
        // still one and the bounds still reach x = 10.
        final Entity<?> line = section.getModelSpaceEntities().iterator().next();
        assertTrue(section.getModelSpaceList().contains(line));
        assertEquals(1, section.getModelSpaceEntities().size());
        assertEquals(10.0, section.toPath().getMax().getX(), 1e-6);
    }
}
