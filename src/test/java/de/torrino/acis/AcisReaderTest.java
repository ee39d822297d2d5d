package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.BlendSurface.RadiusType;
import unnamed.ConeSurface;
import unnamed.Point3;
import unnamed.Point3Impl;

/** Rules and error paths of the SAT text reader. */
class AcisReaderTest {
  /** The three header lines of a version 4.0 SAT text. */
  private static final String HEADER = "400 0 1 0\n4 test 8 ACIS 4.0 24 Sat Dec 12 14:00:00 2026\n1 9.9999999999999995e-007 1e-010\n";

  /** A version 4.0 SAT text with the given records. */
  private static String sat(String... records) {
    // Records are joined one per line, and the closing newline puts a line end after the last
    // terminator as well.
    return HEADER + String.join("\n", records) + "\n";
  }

  @Test
  void headerLengthOneOffIsCorrected() throws AcisException {
    // "9 ACIS 4.0" announces one character too many, "7 ACIS 4.0" one too few; parse mends the count.
    for (final String product : new String[] { "9 ACIS", "7 ACIS" }) {
      // Only the length count before the product string changes, so any error in mending it shows
      // in the strings and record that follow.
      final AcisDocument document = AcisDocument.parse(HEADER.replace("8 ACIS", product) + "body $-1 $-1 $-1 $-1 #\n");
      // The creation date still comes out whole, so the mended count did not shift the header
      // strings after the product name.
      assertEquals("Sat Dec 12 14:00:00 2026", document.getHeader().getCreationDateText());
      assertEquals(1, document.getEntityCount());
    }
  }

  @Test
  void asmTextEndsAtItsOwnMarker() throws AcisException {
    // Version 21800 puts '@' before each counted string and ends at "End-of-ASM-data", not at the
    // ACIS end marker.
    final AcisDocument document = AcisDocument.parse("21800 0 1 0\n@4 test @12 ASM 221.0 NT @24 Sat Dec 12 14:00:00 2026\n"
        + "1 9.9999999999999995e-07 1e-10\nasmheader $-1 -1 @12 221.0.3.1930 #\nEnd-of-ASM-data\n");
    assertEquals(1, document.getEntityCount());
    // The asmheader record is entity 0, and the document hands back that same object as its ASM
    // header.
    assertSame(document.getEntity(0), document.getAsmHeader());
  }

  @Test
  void brokenTextRaisesAcisExceptions() {
    assertThrows(AcisParseException.class, () -> AcisDocument.parse("x 0 1 0\n"));
    // The input stops after the second reference, before the record's terminator.
    assertThrows(PrematureEndException.class, () -> AcisDocument.parse(sat("body $-1 $1")));
    // a version 1.6 refinement whose terminator is missing
    assertThrows(PrematureEndException.class, () -> AcisDocument.parse("106 0 1 0\nrefinement $-1 0 3 0.1 0.2 0.3 0.4 0.5 0.6 0\n"));
    // a reference to an entity that never comes
    final AcisParseException open = assertThrows(AcisParseException.class, () -> AcisDocument.parse(sat("body $-1 $1 $-1 $-1 #")));
    assertTrue(open.getMessage().contains("couldn't be solved"));
    // a lump reference that points at the body itself
    assertThrows(AcisParseException.class, () -> AcisDocument.parse(sat("body $-1 $0 $-1 $-1 #")));
    // a record without its terminator
    final AcisException missing = assertThrows(LocalizedAcisException.class, () -> AcisDocument.parse(sat("body $-1 $-1 $-1 $-1", "body $-1 $-1 $-1 $-1 #")));
    // The message names the entity type of the record that lacks its terminator.
    assertTrue(missing.getMessage().contains("body"));
    final AcisException unknown = assertThrows(UnsupportedAcisEntityException.class, () -> AcisDocument.parse(sat("blob $-1 #")));
    assertTrue(unknown.getMessage().contains("blob"));
  }

  @Test
  void subBlocksAreReadWhole() throws AcisException {
    // Version 400 reader over bare tokens; the outer block encloses a nested block and then a
    // further value.
    final AcisTokenInput in = AcisUtil.createReader(400, new AcisDocument(), "{ outer { 7 } 2 } #");
    final AcisTokenInput outer = in.next();
    assertEquals("outer", outer.readIdentifier());
    final AcisTokenInput inner = outer.next();
    assertEquals(7, inner.readInt());
    inner.close();
    // the unread "2" is reported on close, with the sub-type's name
    assertTrue(assertThrows(LocalizedAcisException.class, outer::close).getMessage().contains("outer"));
    // skip discards the rest of the record up to its '#'.
    in.skip();
    // a block must not hold a terminator, and must be closed
    assertThrows(LocalizedAcisException.class, () -> AcisUtil.createReader(400, null, "{ 1 # }").next());
    assertThrows(LocalizedAcisException.class, () -> AcisUtil.createReader(400, null, "{ 1 { 2 }").next());
  }

  @Test
  void coneAngleIsReadAsSineThenCosine() throws AcisException {
    // "0 1" is sine 0 and cosine 1: a cylinder of radius 10 along z keeps its radius at height 10.
    final AcisDocument document = AcisDocument.parse(sat("cone-surface $-1 0 0 0 0 0 1 10 0 0 1 I I 0 1 10 forward I I I I #"));
    final ConeSurface cylinder = (ConeSurface) document.getEntity(0);
    // At parameter 1 the point at radius 10 rises to height 10 with x still 10, so the radius
    // stays the same along the axis.
    final Point3 rim = cylinder.getSurfaceData().evaluateTransform(1).transformPoint(new Point3Impl(10, 0, 0));
    assertEquals(10.0, rim.getX(), 1e-9);
    assertEquals(10.0, rim.getZ(), 1e-9);
  }

  @Test
  void enumCodeIsLookedUpByItsTypesCode() throws AcisException {
    // radius type codes: 0 is one radius and -1 no radius, whatever the order of the constants
    final AcisTokenInput in = AcisUtil.createReader(400, null, "0 -1 #");
    // Both values are numeric codes, so they resolve through fromCode, not through the constants'
    // ordinals.
    assertEquals(RadiusType.OneRadius, in.readEnum(RadiusType.class, RadiusType::fromName, RadiusType::fromCode));
    assertEquals(RadiusType.NoRadius, in.readEnum(RadiusType.class, RadiusType::fromName, RadiusType::fromCode));
  }
}
