/*
 * Checks that a detail view style's marker tab writes back two sets of line-type reference, colour
 * and book name in the order they were read. A file with two line types supplies real handles. The
 * test sets the subclass on the context and feeds the groups in file order. It then writes the
 * marker tab through a writer that records only string groups.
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

class DetailViewStyleTest {
    @Test
    void markerTabKeepsFirstAndSecondSetWhenReadBack() throws Exception {
        // The two LTYPE entries get handles 14 and 15, so the 340 references below point at
        // existing line types.
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n0\nSECTION\n2\nTABLES\n"
                + "0\nTABLE\n2\nLTYPE\n5\n5\n70\n2\n"
                + "0\nLTYPE\n5\n14\n2\nDASHED\n70\n0\n3\n\n72\n65\n73\n0\n40\n0.0\n"
                + "0\nLTYPE\n5\n15\n2\nCENTER\n70\n0\n3\n\n72\n65\n73\n0\n40\n0.0\n"
                + "0\nENDTAB\n0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final String first = drawing.getLineType("DASHED").getHandle().toString();
        final String second = drawing.getLineType("CENTER").getHandle().toString();
        final DetailViewStyle style = new DetailViewStyle(drawing);
        final ParseContext context = new ParseContext(drawing);
        // The subclass is set directly on the context instead of through a group 100 string.
        context.setSubclass("AcDbDetailViewStyle");
        style.readShort((short) 71, (short) 4, context);
        style.readString((short) 340, first, context);
        style.readShort((short) 62, (short) 1, context);
        style.readInt((short) 420, 0xFF0000, context);
        style.readString((short) 430, "BOOK$ONE", context);
        // A second 340 after a full 340, 62, 420, 430 run starts the second set.
        style.readString((short) 340, second, context);
        style.readShort((short) 62, (short) 5, context);
        style.readInt((short) 420, 0x0000FF, context);
        style.readString((short) 430, "BOOK$TWO", context);

        final List<String> written = new ArrayList<>();
        style.getMarkerTab().writeTo(new TrackingWriter(new DataWriter() {
            public DocumentVersion getVersion() { return drawing.getVersion(); }
            public void writeShort(int code, int value) { }
            public void writeInt(int code, int value) { }
            public void writeLong(int code, long value) { }
            public void writeDouble(int code, double value) { }
            // Only string groups are recorded, so the colour values from groups 62 and 420 never
            // appear in the list.
            public void writeString(int code, String value) { written.add(code + "=" + value); }
            public void writeBytes(int code, byte[] bytes) { }
        }, false));
        assertEquals(List.of("340=" + first, "430=BOOK$ONE", "340=" + second, "430=BOOK$TWO"), written);
    }
}
