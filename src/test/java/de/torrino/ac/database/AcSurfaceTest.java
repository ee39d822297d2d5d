/*
 * Checks that a surface keeps the group 71 value read under its extruded-surface subclass rather
 * than the one read under the generic surface subclass. A header-only file supplies a drawing, the
 * test feeds group codes straight into the surface's read methods in file order, and it then
 * writes the surface data through a writer that records only group 71 shorts.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;
import unnamed.DataWriter;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcSurfaceTest {
    @Test
    void uCountIsReadFromTheSweepSubclass() throws Exception {
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1021\n0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final ExtrudedSurface surface = new ExtrudedSurface(drawing);
        final ParseContext context = new ParseContext(drawing);
        // Order matters: each group 100 string switches the current subclass, so 71=4 is read
        // under AcDbSurface and 71=2 under AcDbExtrudedSurface.
        surface.readString((short) 100, "AcDbSurface", context);
        surface.readShort((short) 71, (short) 4, context);
        surface.readString((short) 100, "AcDbExtrudedSurface", context);
        surface.readShort((short) 71, (short) 2, context);

        final List<Integer> written = new ArrayList<>();
        surface.writeSurfaceData(new TrackingWriter(new DataWriter() {
            public DocumentVersion getVersion() { return drawing.getVersion(); }
            public void writeShort(int code, int value) { if (code == 71) written.add(value); }
            public void writeInt(int code, int value) { }
            public void writeLong(int code, long value) { }
            public void writeDouble(int code, double value) { }
            public void writeString(int code, String value) { }
            public void writeBytes(int code, byte[] bytes) { }
        }, false));
        // A one-element list means group 71 was written exactly once, with the value read under
        // the second subclass.
        assertEquals(List.of(2), written);
    }
}
