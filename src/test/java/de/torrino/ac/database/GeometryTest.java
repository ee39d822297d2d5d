/*
 * Checks that an evaluation-graph object read from the OBJECTS section writes back its group 97
 * and 95 values. The graph is found by type among the read objects. Its writeTo output goes
 * through a writer that records only int groups 97 and 95.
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
import unnamed.TrackingWriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GeometryTest {
    @Test
    void graphKeepsItsGroup97WhenRead() throws Exception {
        // Groups 96 and 97 both carry 9 and group 95 carries 3. The empty last element makes the
        // text end with a newline.
        final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
                "0", "SECTION", "2", "OBJECTS", "0", "ACAD_EVALUATION_GRAPH", "5", "2F", "100", "AcDbEvalGraph", "96", "9",
                "97", "9", "91", "0", "93", "32", "95", "3", "92", "-1", "92", "-1", "92", "-1", "92", "-1",
                "0", "ENDSEC", "0", "EOF", "");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        // orElseThrow fails the test if the reader produced no Geometry object.
        final Geometry graph = (Geometry) drawing.getObjects().getObjects().stream()
                .filter(Geometry.class::isInstance).findFirst().orElseThrow();

        final List<Integer> written = new ArrayList<>();
        graph.writeTo(new TrackingWriter(new DataWriter() {
            public DocumentVersion getVersion() { return drawing.getVersion(); }
            public void writeShort(int code, int value) { }
            public void writeInt(int code, int value) { if (code == 97 || code == 95) written.add(value); }
            public void writeLong(int code, long value) { }
            public void writeDouble(int code, double value) { }
            public void writeString(int code, String value) { }
            public void writeBytes(int code, byte[] bytes) { }
        }, false));
        // Expects group 97 to be written before group 95, and each exactly once.
        assertEquals(List.of(9, 3), written);
    }
}
