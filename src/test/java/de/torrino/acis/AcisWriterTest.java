/*
 * Round-trips SAT text through AcisDocument. A parsed document is written with toText and parsed
 * again, and writing the copy must give the same text. References, parameters and shared objects
 * must still resolve in the copy. The cases cover version 7.0 with and without sequence numbers, a
 * flag written as a number before version 1.5, an empty document, a shared sub-curve and an old
 * inline pcurve.
 */
package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import unnamed.Coedge;
import unnamed.Edge;
import unnamed.Face;
import unnamed.IntCurve;

/** Writes ACIS documents as SAT text and reads the text back. */
class AcisWriterTest {
  /** A version 7.0 face with one edge: '@' strings, '$' references, edge parameters and convexity. */
  private static final String SAT = String.join("\n",
      "700 0 1 0",
      "@4 test @8 ACIS 7.0 @24 Sat Dec 12 14:00:00 2026",
      "1 9.9999999999999995e-007 1e-010",
      "body $-1 -1 $-1 $1 $-1 $-1 #",
      "lump $-1 -1 $-1 $-1 $2 $0 #",
      "shell $-1 -1 $-1 $-1 $-1 $3 $-1 $1 #",
      "face $-1 -1 $-1 $-1 $4 $2 $-1 $9 forward single #",
      "loop $-1 -1 $-1 $-1 $5 $3 #",
      "coedge $-1 -1 $-1 $5 $5 $-1 $6 forward $4 $-1 #",
      "edge $-1 -1 $-1 $7 0 $7 10 $5 $8 forward @7 unknown #",
      "vertex $-1 -1 $-1 $6 $10 #",
      "straight-curve $-1 -1 $-1 0 0 0 1 0 0 I I #",
      "plane-surface $-1 -1 $-1 0 0 0 0 0 1 1 0 0 forward_v I I I I #",
      "point $-1 -1 $-1 0 0 0 #",
      "End-of-ACIS-data",
      "");

  @Test
  void writtenSatReadsBackAlike() throws AcisException, IOException {
    final AcisDocument document = AcisDocument.parse(SAT);
    // Each pass uses one numbering mode; writing the re-parsed copy in the same mode must
    // reproduce the text exactly.
    for (final boolean numbered : new boolean[] { true, false }) {
      final String text = document.toText(numbered);
      // Sequence numbers are written only on request; strings after the first reference get '@'.
      assertEquals(numbered, text.contains("\n-6 edge $-1 -1 $-1 $7 0 $7 10 $5 $8 forward @7 unknown #\n"));
      assertTrue(AcisUtil.isTextHeader(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII))));
      final AcisDocument copy = AcisDocument.parse(text);
      assertEquals(text, copy.toText(numbered));
      assertEquals("Sat Dec 12 14:00:00 2026", copy.getHeader().getCreationDateText());
      // Record 5 is the coedge, and its edge must be record 6 of the copy. The range end is the 10
      // after the edge's second $7.
      final Edge edge = ((Coedge) copy.getEntity(5)).getEdge();
      assertSame(copy.getEntity(6), edge);
      assertEquals(10.0, edge.getParameterRange().end());
      // The edge's start vertex, record 7, refers through $10 to the point record.
      assertSame(copy.getEntity(10), edge.getStartVertex().getPoint());
    }
  }

  @Test
  void oldVersionsWriteFlagsAsNumbers() throws AcisException {
    // Before version 1.5 the header has no strings and flags are written as 0 or 1.
    final AcisDocument document = AcisDocument.parse("104 0 1 0\nface $-1 $-1 $-1 $-1 $-1 $-1 reversed #\n");
    assertTrue(((Face) document.getEntity(0)).isNormalReversed());
    final String text = document.toText(false);
    // At version 104 the header is only the first line, with a trailing space, and reversed
    // becomes 1.
    assertEquals("104 0 1 0 \nface $-1 $-1 $-1 $-1 $-1 $-1 1 #\n", text);
    assertTrue(((Face) AcisDocument.parse(text).getEntity(0)).isNormalReversed());
  }

  @Test
  void freshDocumentWritesReadableHeader() throws AcisException {
    // Even with no entities, the written header must parse and give back the default version.
    final AcisDocument copy = AcisDocument.parse(new AcisDocument().toText(false));
    assertEquals(AcisVersion.DEFAULT_VERSION, copy.getVersion());
    assertEquals(0, copy.getEntityCount());
  }

  @Test
  void sharedSubCurveIsWrittenAsReference() throws AcisException {
    // A straight spline curve in a sub-block, and a second curve that refers to the same sub-curve.
    final AcisDocument document = AcisDocument.parse("400 0 1 0\n4 test 8 ACIS 4.0 24 Sat Dec 12 14:00:00 2026\n1 1e-06 1e-10\n"
        + "intcurve-curve $-1 forward { exactcur full nubs 1 open 2 0 1 1 1 0 0 0 1 0 0 0.001"
        + " null_surface null_surface nullbs nullbs 0 0 0 } I I #\n"
        + "intcurve-curve $-1 reversed { ref 0 } I I #\n");
    final IntCurve first = (IntCurve) document.getEntity(0);
    assertEquals(0.001, first.getGeometry().getSubCurve().getFitTolerance());
    // The second curve's { ref 0 } makes both curves hold the same sub-curve object. Writing keeps
    // it as a reference instead of repeating the spline.
    assertSame(first.getGeometry().getSubCurve(), ((IntCurve) document.getEntity(1)).getGeometry().getSubCurve());
    final String text = document.toText(false);
    assertTrue(text.contains("intcurve-curve $-1 reversed { ref 0 } I I #"));
    assertEquals(text, AcisDocument.parse(text).toText(false));
  }

  @Test
  void oldInlinePcurveReadsBackAfterWriting() throws AcisException {
    // Before version 2.0 a pcurve holds an untagged spline without offsets.
    final String text = AcisDocument.parse("106 0 1 0\npcurve $-1 0 forward nubs 1 open 2 0 1 1 1 0 0 1 0 0.001 null_surface #\n")
        .toText(false);
    // The first written text must stay the same through one more parse and write.
    assertEquals(text, AcisDocument.parse(text).toText(false));
  }
}
