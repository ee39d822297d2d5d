/*
 * Builds binary SAB streams by hand with the Sab helper and reads them through
 * AcisDocument.fromBytes, or token by token with a SabReader. pointWithColour writes a version 400
 * header and two records, a point and its colour attribute, and each test appends to that stream.
 * Depending on what is appended, the test checks the read values, the resolved forward reference
 * and a round trip through SAT text, or it checks that truncated data, an unknown tag, a wrong
 * signature, an unclosed sub-type block or unread values raise the expected exceptions.
 */
package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import unnamed.PointEntity;
import unnamed.RgbColorAttrib;

/** Reads binary ACIS (SAB) token streams through {@link AcisDocument}. */
class SabReaderTest {

  /** Builds a little-endian SAB token stream. */
  private static final class Sab {
    /**
     * 512 bytes is enough for every stream built here, and a put beyond it throws
     * BufferOverflowException; the byte order applies to every int and double written.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);

    Sab raw(int value) { buffer.putInt(value); return this; }

    /**
     * Each tag is written as a single byte holding its enum ordinal, so the order of the
     * SabReader.Tag constants decides the byte values.
     */
    Sab tag(SabReader.Tag tag) { buffer.put((byte) tag.ordinal()); return this; }

    Sab string(String s) {
      // The length takes one byte, and ISO-8859-1 writes one byte per character, so the byte count
      // matches s.length(); the longest string used here has 24 characters.
      tag(SabReader.Tag.ShortCharString).buffer.put((byte) s.length()).put(s.getBytes(StandardCharsets.ISO_8859_1));
      return this;
    }

    Sab real(double d) { tag(SabReader.Tag.Double).buffer.putDouble(d); return this; }

    /**
     * A reference is the tag byte followed by a four-byte index; -1 is used below for empty
     * pointers.
     */
    Sab ref(int index) { tag(SabReader.Tag.Reference).buffer.putInt(index); return this; }

    Sab keyword(String keyword) { buffer.put(AcisUtil.encodeKeyword(keyword)); return this; }

    /**
     * Only the bytes written so far make up the stream; the rest of the 512-byte array is dropped.
     */
    byte[] bytes() { return Arrays.copyOf(buffer.array(), buffer.position()); }
  }

  /** A version 4.0 file: header, then a point with a forward reference to its RGB colour attribute. */
  private static Sab pointWithColour() {
    final Sab sab = new Sab();
    sab.buffer.put(SabReader.headerOne);
    // The first header int, 400, is the version that getVersion returns later. After the four ints
    // come three strings and three doubles, in the same order as the second and third lines of the
    // SAT headers in the other tests.
    sab.raw(400).raw(0).raw(2).raw(0)
        .string("test").string("ACIS 4.0").string("Sat Dec 12 14:00:00 2026")
        .real(1).real(1e-6).real(1e-10);
    // The point's reference to record 1 points forward to the colour attribute, which is not read
    // yet. The Position tag is followed by three doubles without tags of their own.
    sab.keyword("point").ref(1).tag(SabReader.Tag.Position);
    sab.buffer.putDouble(1).putDouble(2).putDouble(3);
    sab.tag(SabReader.Tag.EORMarker);
    // The attribute's fourth reference, 0, points back to the point. The components 1, 0.2 and 0
    // become Color(255, 51, 0), since 0.2 × 255 = 51.
    sab.keyword(RgbColorAttrib.RGB_COLOR_KEY).ref(-1).ref(-1).ref(-1).ref(0)
        .real(1).real(0.2).real(0).tag(SabReader.Tag.EORMarker);
    return sab;
  }

  @Test
  void readsEntitiesAndResolvesForwardReference() throws AcisException, IOException {
    // Only the end keyword is appended here; brokenDataRaisesAcisExceptions uses the same stream
    // without it.
    final byte[] data = pointWithColour().keyword("End-of-ACIS-data").bytes();
    assertTrue(AcisUtil.isBinaryHeader(new ByteArrayInputStream(data)));

    final AcisDocument document = AcisDocument.fromBytes(data);
    assertEquals(400, document.getVersion());
    assertEquals(2, document.getEntityCount());
    final PointEntity point = (PointEntity) document.getEntity(0);
    assertEquals(3.0, point.getZ());
    final RgbColorAttrib colour = (RgbColorAttrib) document.getEntity(1);
    assertEquals(new Color(255, 51, 0), colour.getColor());
    // The forward reference has been resolved to the same attribute object, so it appears among
    // the point's children.
    assertTrue(point.getChildren().contains(colour));
    // The binary model converts to SAT text that reads back alike.
    final AcisDocument text = AcisDocument.parse(document.toText(true));
    assertEquals(3.0, ((PointEntity) text.getEntity(0)).getZ());
    assertEquals(colour.getColor(), ((RgbColorAttrib) text.getEntity(1)).getColor());
  }

  @Test
  void brokenDataRaisesAcisExceptions() {
    // a stream cut off inside the colour attribute
    final byte[] data = pointWithColour().bytes();
    // The last 12 bytes are the EOR tag (1), the tagged 0 component (9) and 2 bytes of the 0.2
    // double, so the stream ends inside that double.
    assertThrows(AcisException.class, () -> AcisDocument.fromBytes(Arrays.copyOf(data, data.length - 12)));
    // a sub-block cut off inside a double
    final Sab cut = pointWithColour().keyword("intcurve-curve").ref(-1).tag(SabReader.Tag.True)
        .tag(SabReader.Tag.SubtypeStartMarker).tag(SabReader.Tag.Double);
    // Only 3 of the double's 8 bytes follow its tag.
    cut.buffer.put(new byte[3]);
    assertThrows(AcisException.class, () -> AcisDocument.fromBytes(cut.bytes()));
    // an unknown tag byte
    final byte[] badTag = pointWithColour().tag(SabReader.Tag.Undefined).bytes();
    // An unknown tag is expected to raise the more specific LocalizedAcisException.
    assertThrows(LocalizedAcisException.class, () -> AcisDocument.fromBytes(badTag));
    // a wrong signature and a file shorter than the signature
    assertThrows(AcisException.class, () -> AcisDocument.fromBytes("ACIS BinaryFilX....".getBytes(StandardCharsets.US_ASCII)));
    assertThrows(AcisException.class, () -> AcisDocument.fromBytes(new byte[] { 'A', 'C' }));
  }

  @Test
  void subtypeBlocksAreReadWhole() throws AcisException {
    final Sab sab = new Sab();
    sab.buffer.put(SabReader.headerTwo);
    // After the version int 700 come two records. The first opens a block named exactcur that
    // holds a nested block with the long 7, then the long 2, and closes both before its EOR. The
    // second opens a block with the long 1 and reaches EOR without closing it.
    sab.raw(700).tag(SabReader.Tag.SubtypeStartMarker).keyword("exactcur")
        .tag(SabReader.Tag.SubtypeStartMarker).tag(SabReader.Tag.Long).raw(7).tag(SabReader.Tag.SubtypeEndMarker)
        .tag(SabReader.Tag.Long).raw(2).tag(SabReader.Tag.SubtypeEndMarker).tag(SabReader.Tag.EORMarker)
        .tag(SabReader.Tag.SubtypeStartMarker).tag(SabReader.Tag.Long).raw(1).tag(SabReader.Tag.EORMarker);
    // The SabReader is built directly on the bytes and an empty document, so the test can open
    // each block with next and check how it is closed.
    final SabReader in = new SabReader(sab.bytes(), new AcisDocument());
    final AcisTokenInput outer = in.next();
    assertEquals("exactcur", outer.readIdentifier());
    // next on the outer block opens the nested block; closing it after reading its only value, 7,
    // raises nothing.
    final AcisTokenInput inner = outer.next();
    assertEquals(7, inner.readInt());
    inner.close();
    // the unread value 2 is reported on close, with the sub-type's name
    assertTrue(assertThrows(LocalizedAcisException.class, outer::close).getMessage().contains("exactcur"));
    // skip is called after the failed close and before the second record's block is opened.
    in.skip();
    // a block that is not closed before the end of the record
    assertThrows(AcisException.class, in::next);
  }

  @Test
  void satTagHandsTheRecordToTheTextReader() throws AcisException {
    final Sab sab = pointWithColour();
    // The text holds the point's fields in SAT form: an empty pointer $-1, then the coordinates 4,
    // 5 and 6.
    final byte[] text = "$-1 4 5 6".getBytes(StandardCharsets.US_ASCII);
    // The SAT tag is followed by a four-byte length and then the raw text, which the text reader
    // parses as the point's fields.
    sab.keyword("point").tag(SabReader.Tag.SAT).raw(text.length).buffer.put(text);
    // The stream ends with End-of-ASM-data instead of End-of-ACIS-data, and both records read
    // before it still count, which gives three entities.
    sab.tag(SabReader.Tag.EORMarker).keyword("End-of-ASM-data");
    final AcisDocument document = AcisDocument.fromBytes(sab.bytes());
    assertEquals(3, document.getEntityCount());
    assertEquals(6.0, ((PointEntity) document.getEntity(2)).getZ());
  }
}
