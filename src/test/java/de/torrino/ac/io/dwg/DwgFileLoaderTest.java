/*
 * Builds small DWG files in memory bit by bit and loads them through DwgFileLoader, then checks
 * entities, layers, ownership, a dimension's block transform, viewport UCS references and the
 * preview image. Two tests read a stored R2000 file instead. Bits packs the DWG bit codes, object
 * wraps encoded data into a record and patches its bit size in, and r2000 lays out the header,
 * sections, object map and preview, with the records from byte 0x400 on. The object map gives the
 * records handles 0x30, 0x31, 0x32 and so on, in argument order.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AlignedDimension;
import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.database.Circle;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.ViewportEntity;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.swing.combined.CombinedViewModel;
import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import de.torrino.cad.UnexpectedGroupException;
import org.junit.jupiter.api.Test;
import unnamed.ByteSentinelSearch;
import unnamed.DataWriter;
import unnamed.TrackingWriter;
import unnamed.Transform;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Reads small DWG files built here through the loader, as the viewer does.
 */
class DwgFileLoaderTest {

  /** Writes DWG bit codes, most significant bit first. */
  private static final class Bits {
    /**
     * Holds the whole bytes written so far; the bits of an unfinished byte wait in current.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Collects the bits for the next byte, with the first one ending up in the highest place once
     * the byte is full.
     */
    private int current;
    /**
     * Number of bits that current holds, which is 0 to 7 between calls.
     */
    private int used;
    /**
     * Bit position of the last placeholder reserved by sizeHere, which object reads when it
     * patches the data size in.
     */
    private int sizeField;

    Bits bits(final long value, final int count) {
      // Walks the low count bits of value from the highest down, so bits(2, 2) writes 1 and then
      // 0.
      for (int i = count - 1; i >= 0; i--) {
        current = (current << 1) | (int) ((value >>> i) & 1);
        // Each full byte goes out at once, and current starts over empty.
        if (++used == 8) {
          out.write(current);
          current = 0;
          used = 0;
        }
      }
      return this;
    }

    Bits bit(final boolean b) {
      return bits(b ? 1 : 0, 1);
    }

    Bits rc(final int v) {
      return bits(v & 0xff, 8);
    }

    Bits rs(final int v) {
      // Little-endian, low byte first: rs(0x1234) writes 0x34 and then 0x12.
      return rc(v).rc(v >> 8);
    }

    Bits rl(final long v) {
      // Two shorts with the low half first, which gives four bytes in little-endian order.
      return rs((int) v).rs((int) (v >> 16));
    }

    Bits rd(final double d) {
      final long v = Double.doubleToLongBits(d);
      // The raw IEEE bits, low 32 first, which makes eight bytes in little-endian order.
      return rl(v).rl(v >>> 32);
    }

    Bits bytes(final byte[] data) {
      for (final byte b : data) {
        // Each byte goes through rc, so it lands at the current bit position, which need not be a
        // byte boundary.
        rc(b);
      }
      return this;
    }

    /** BS: a full short behind code 00. */
    Bits bs(final int v) {
      // Zero stands alone as code 10; any other value costs code 00 plus two bytes.
      return v == 0 ? bits(2, 2) : bits(0, 2).rs(v);
    }

    /** BL: a full long behind code 00. */
    Bits bl(final long v) {
      // Zero again costs only the two bits of code 10.
      return v == 0 ? bits(2, 2) : bits(0, 2).rl(v);
    }

    /** BD: 0.0, 1.0 or a full double. */
    Bits bd(final double d) {
      // 0.0 and 1.0 cost two bits each (codes 10 and 01); any other value takes 2 + 64 = 66 bits.
      return d == 0.0 ? bits(2, 2) : d == 1.0 ? bits(1, 2) : bits(0, 2).rd(d);
    }

    /** H: code, one byte of handle. */
    Bits handle(final int code, final int value) {
      // The second nibble counts the handle bytes: 0 for a null handle, otherwise 1. Handles above
      // 0xff therefore cannot be written here.
      return value == 0 ? bits(code, 4).bits(0, 4) : bits(code, 4).bits(1, 4).rc(value);
    }

    /** MC: seven bits a byte, lowest first; the last byte keeps its sign bit clear. */
    Bits mc(long v) {
      // Example: 0x400 = 1024 writes 0x80 (low seven bits 0 plus the continuation bit), then the
      // final byte 0x08 for the 8 left over. 0x30 stays a single byte because it is below 0x40.
      for (; v >= 0x40; v >>= 7) {
        rc((int) (v & 0x7f) | 0x80);
      }
      return rc((int) v);
    }

    /** Leaves room for the size of the object data in bits (RL), filled in by {@link #object}. */
    Bits sizeHere() {
      // Counted in bits because the placeholder may start in the middle of a byte.
      sizeField = bitCount();
      return rl(0);
    }

    int bitCount() {
      // Includes the bits still waiting in current.
      return out.size() * 8 + used;
    }

    Bits align() {
      while (used != 0) {
        bits(0, 1);
      }
      return this;
    }

    int size() {
      // Counts an unfinished byte as a whole one, matching what toBytes produces after padding.
      return out.size() + (used > 0 ? 1 : 0);
    }

    byte[] toBytes() {
      // Pads with zero bits first, so the returned bytes include the last partial byte.
      align();
      return out.toByteArray();
    }
  }

  /** Loads as the viewer does: without a parent drawing. */
  private static Drawing load(final byte[] file) throws Exception {
    return new DwgFileLoader().loadFromStream(new ByteArrayInputStream(file), null, LoaderSettings.DEFAULT_INSTANCE,
            null, null, null);
  }

  private static byte[] sentinel(final ByteSentinelSearch s) {
    return s.getSentinel();
  }

  /**
   * An object record: size, type, the data with the size of the data in bits where it marks it,
   * the handle data and the CRC.
   */
  private static byte[] object(final int type, final Consumer<Bits> data, final Consumer<Bits> handles) {
    // The record starts with the object type as a BS. The data consumer must call sizeHere;
    // otherwise sizeField stays 0 and the patch below would overwrite the type's bits.
    final Bits bits = new Bits().bs(type);
    data.accept(bits);
    // Taken before the handles are written, so the size covers the type and the data but not the
    // handle data.
    final int dataBits = bits.bitCount();
    handles.accept(bits);
    final byte[] bytes = bits.toBytes();
    // the size of the data in bits, counted from the start of the record behind its size
    for (int i = 0; i < 32; i++) {
      final int bit = bits.sizeField + i;
      // rl wrote the placeholder little-endian, with each byte highest bit first, so placeholder
      // bit i carries value bit (i / 8) * 8 + 7 - i % 8. For i = 0 that is bit 7 of the low byte.
      final int value = (dataBits >>> (i / 8 * 8 + 7 - i % 8)) & 1;
      // Clears the target bit, then sets it from value, leaving the other bits of that byte
      // untouched.
      bytes[bit / 8] = (byte) (bytes[bit / 8] & ~(0x80 >>> bit % 8) | value << (7 - bit % 8));
    }
    // The finished record: its byte length as an RS, then the bytes, then a zero CRC.
    return new Bits().rs(bytes.length).bytes(bytes).rs(0).toBytes();
  }

  /** A LINE of model space (owner mode 2) from (0, 0) to (10, 5) on the given layer. */
  private static byte[] line(final int handle, final int layer) {
    // Owner mode 2 sits in the two bits after the graphics flag. In the point part, each end
    // coordinate follows a two-bit code 3 as a raw double, which gives the end (10, 5). The handle
    // data ends with the layer as a code 5 reference.
    return object(19, b -> b.sizeHere().handle(0, handle).bs(0).bit(false).bits(2, 2).bl(0).bit(true).bs(256).bd(1.0)
            .bits(0, 2).bits(0, 2).bs(0).rc(0)
            .bit(true).rd(0.0).bits(3, 2).rd(10.0).rd(0.0).bits(3, 2).rd(5.0).bit(true).bit(true),
        b -> b.handle(3, 0).handle(5, layer));
  }

  /** The same LINE as R13/R14 object: the size in bits behind the graphics flag, 3D points. */
  private static byte[] lineR14(final int handle, final int layer) {
    // The ten BDs are start (0, 0, 0), end (10, 5, 0), thickness 0 and extrusion (0, 0, 1).
    return object(19, b -> b.handle(0, handle).bs(0).bit(false).sizeHere().bits(2, 2).bl(0).bit(true).bit(true)
            .bs(256).bd(1.0).bs(0)
            .bd(0.0).bd(0.0).bd(0.0).bd(10.0).bd(5.0).bd(0.0).bd(0.0).bd(0.0).bd(0.0).bd(1.0),
        b -> b.handle(3, 0).handle(5, layer));
  }

  /**
   * An ALIGNED DIMENSION of model space measuring (6, 8, 2) to (7, 7, 2) with its dimension line
   * through (8, 8, 0): insertion point (0, 0), scale 1, no rotation, without style or block.
   */
  private static byte[] alignedDimension(final int handle, final int layer) {
    // The first two measured points differ by (1, -1, 0), so their distance is √2. A BD of √2 is
    // written among the data, and the test expects √2 as the actual measure.
    return object(22, b -> b.sizeHere().handle(0, handle).bs(0).bit(false).bits(2, 2).bl(0).bit(true).bs(256).bd(1.0)
            .bits(0, 2).bits(0, 2).bs(0).rc(0)
            .bd(0.0).bd(0.0).bd(1.0).rd(7.5).rd(8.5).bd(0.0).rc(3).bs(0).bd(0.0).bd(0.0)
            .bd(1.0).bd(1.0).bd(1.0).bd(0.0).bs(5).bs(1).bd(1.0).bd(Math.sqrt(2)).rd(0.0).rd(0.0)
            .bd(6.0).bd(8.0).bd(2.0).bd(7.0).bd(7.0).bd(2.0).bd(8.0).bd(8.0).bd(0.0).bd(0.0),
        b -> b.handle(3, 0).handle(5, layer).handle(5, 0).handle(5, 0));
  }

  /** Common data of an entity of the given owner mode, without graphics, links or extended data. */
  private static Bits entity(final Bits b, final int handle, final int mode) {
    // Same prefix as in line. The polyline test passes mode 2 for the polyline but 0 for its
    // vertex and end marker, which instead name the polyline 0x32 as the first handle of their
    // handle data.
    return b.sizeHere().handle(0, handle).bs(0).bit(false).bits(mode, 2).bl(0).bit(true).bs(256).bd(1.0)
            .bits(0, 2).bits(0, 2).bs(0).rc(0);
  }

  /** Own handle, no extended data, and the size in bits in front (R2000) or behind (R13/R14). */
  private static Bits head(final Bits b, final boolean r2000, final int handle) {
    // sizeHere is called once on either path, so object can always patch the size.
    return r2000 ? b.sizeHere().handle(0, handle).bs(0) : b.handle(0, handle).bs(0).sizeHere();
  }

  /** The layer table (control object) with one entry. */
  private static byte[] layers(final boolean r2000, final int handle, final int entry) {
    // Type 50 with an entry count of one, bs(1). The handle data ends with that entry as a code 2
    // handle.
    return object(50, b -> head(b, r2000, handle).bl(0).bs(1), b -> b.handle(4, 0).handle(3, 0).handle(2, entry));
  }

  /** A LAYER table record of color 3; R13/R14 keep its flags in bits and have no plot style. */
  private static byte[] layer(final boolean r2000, final int handle, final int table, final String name) {
    // The name is written as its length in a BS followed by ASCII bytes. The BS 3 after the flags
    // is the color the first test reads back.
    return object(51, b -> {
          head(b, r2000, handle).bl(0).bs(name.length()).bytes(name.getBytes(StandardCharsets.US_ASCII))
                  .bit(false).bs(0).bit(false);
          (r2000 ? b.bs(0) : b.bits(0, 4)).bs(3);
        },
        b -> {
          // The code 4 handle names the control object, through which the layer joins its table.
          // R2000 adds one more null code 5 handle.
          b.handle(4, table).handle(3, 0).handle(5, 0);
          (r2000 ? b.handle(5, 0) : b).handle(5, 0);
        });
  }

  /**
   * An R2000 file: file header with three section locators, a header section whose variables
   * are cut short, an empty classes section, the object map, a PNG preview behind it and the
   * objects from byte 0x400 on.
   */
  private static byte[] r2000(final String magic, final byte[]... objects) throws IOException {
    // Byte offset of the header section: 0x15 bytes up to and including the preview address and
    // two shorts, 4 for the locator count, three locators of 9 bytes, a 2-byte CRC and a 16-byte
    // sentinel. That is 70 in all with a six-character magic.
    final int header = 0x15 + 4 + 3 * 9 + 2 + 16;
    final Bits headerSection = new Bits().bytes(sentinel(DwgUtils.SYNC_BEFORE_HEADER)).rl(4).rl(0).rs(0);
    final int classes = header + headerSection.size();
    final Bits classesSection = new Bits().bytes(sentinel(DwgUtils.SYNC_BEFORE_CLASSES)).rl(0).rs(0);
    final int map = classes + classesSection.size();
    final Bits handles = new Bits();
    // Objects are laid out from byte 0x400 on. The map stores each handle and offset as the
    // difference from the previous entry.
    int at = 0x400;
    int last = 0;
    for (int i = 0; i < objects.length; i++) {
      // Handles start at 0x30 and grow by 1, so the n-th argument, counted from 0, gets 0x30 + n.
      // For two objects of 40 and 50 bytes, the offsets are 0x400 and 0x428, written as the deltas
      // 0x400 and 40.
      handles.mc(i == 0 ? 0x30 : 1).mc(at - last);
      last = at;
      at += objects[i].length;
    }
    final byte[] page = handles.toBytes();
    // One page behind a two-byte size, high byte first and fixed at 0, counting the page plus its
    // 2-byte CRC, so the page must stay under 254 bytes. A page of size 2 holding only its CRC
    // follows and ends the map.
    final Bits mapSection = new Bits().rc(0).rc(page.length + 2).bytes(page).rs(0).rc(0).rc(2).rs(0);
    final int preview = map + mapSection.size();
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", png);
    // The PNG starts at preview + 30: 16 sentinel bytes, the 4-byte size, the 1-byte entry count
    // and the 9 bytes of the single entry. The size, png.size() + 10, covers the count, the entry
    // and the image.
    final Bits previewSection = new Bits().bytes(sentinel(DwgUtils.SYNC_BEFORE_PREVIEW)).rl(png.size() + 10).rc(1)
            .rc(6).rl(preview + 16 + 4 + 1 + 9).rl(png.size()).bytes(png.toByteArray());
    // Magic, padding and the preview address, then three locators of record number, address and
    // size pointing at the sections built above, closed by a CRC and the sentinel.
    final Bits file = new Bits().bytes(magic.getBytes(StandardCharsets.US_ASCII)).bytes(new byte[5]).rc(0).rc(1)
            .rl(preview).rs(0).rs(30).rl(3)
            .rc(0).rl(header).rl(headerSection.size())
            .rc(1).rl(classes).rl(classesSection.size())
            .rc(2).rl(map).rl(mapSection.size())
            .rs(0).bytes(sentinel(DwgUtils.SYNC_AFTER_LOCATORS));
    final byte[] start = join(file.toBytes(), headerSection.toBytes(), classesSection.toBytes(),
            mapSection.toBytes(), previewSection.toBytes());
    // Zero bytes fill the file up to 0x400 so the objects sit where the map says. The front part
    // must not exceed 0x400 bytes.
    return join(start, new byte[0x400 - start.length], join(objects), new byte[64]);
  }

  private static byte[] join(final byte[]... parts) {
    // Works because each part is whole bytes and the writer starts aligned, so every part lands on
    // a byte boundary.
    final Bits all = new Bits();
    for (final byte[] part : parts) {
      all.bytes(part);
    }
    return all.toBytes();
  }

  @Test
  void readsALineOnItsLayer() throws Exception {
    final Drawing drawing = load(r2000("AC1015", layers(true, 0x30, 0x31), layer(true, 0x31, 0x30, "WALLS"),
            line(0x32, 0x31)));
    final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
    assertEquals(1, entities.size());
    final Line line = (Line) entities.get(0);
    assertEquals(10.0, line.getEndPoint().getX(), 1e-9);
    assertEquals(5.0, line.getEndPoint().getY(), 1e-9);
    // The object stored under handle 0x32 wraps the line itself.
    assertSame(line, drawing.getObject(0x32).getOwner());
    // the layer joins its table through its owner, the table read before it
    assertSame(drawing.getLayer("WALLS"), line.getLayer());
    // 3 is the color BS that the layer record carries.
    assertEquals(3, line.getLayer().getColor().getShortIndex());
  }

  @Test
  void keepsTheFileHandleThatADefaultObjectHas() throws Exception {
    // 0x16 is the handle of the default line type Continuous
    final Drawing drawing = load(r2000("AC1015", layers(true, 0x30, 0x16), layer(true, 0x16, 0x30, "WALLS"),
            line(0x32, 0x16)));
    final Line line = (Line) List.copyOf(drawing.getEntities().getModelSpaceEntities()).get(0);
    // The layer record carries its own handle 0x16, not the slot handle 0x31 the map gives it, and
    // the line still finds WALLS through 0x16.
    assertSame(drawing.getLayer("WALLS"), line.getLayer());
  }

  @Test
  void readsAnR2000Polyline3dWithItsVertexAndSeqEnd() throws Exception {
    // The polyline 0x32 names 0x33 twice and then 0x34 in its handle data. The vertex 0x33 lies at
    // (1, 2, 0), and 0x34 is the end marker.
    final Drawing drawing = load(r2000("AC1015", layers(true, 0x30, 0x31), layer(true, 0x31, 0x30, "0"),
        object(16, b -> entity(b, 0x32, 2).rc(0).rc(0),
            b -> b.handle(3, 0).handle(5, 0x31).handle(4, 0x33).handle(4, 0x33).handle(3, 0x34)),
        object(11, b -> entity(b, 0x33, 0).rc(32).bd(1.0).bd(2.0).bd(0.0), b -> b.handle(4, 0x32).handle(3, 0).handle(5, 0x31)),
        object(6, b -> entity(b, 0x34, 0), b -> b.handle(4, 0x32).handle(3, 0).handle(5, 0x31))));
    final Polyline3D line = (Polyline3D) List.copyOf(drawing.getEntities().getModelSpaceEntities()).get(0);
    // Sub-entities come in file order: the vertex first, then the end marker.
    assertEquals(List.of(drawing.getObject(0x33).getOwner(), drawing.getObject(0x34).getOwner()),
        List.copyOf(line.getSubEntities()));
  }

  @Test
  void readsAnR14LineOnItsLayer() throws Exception {
    // Same layout, but with magic AC1014 and the R13/R14 forms of table, layer and line.
    final Drawing drawing = load(r2000("AC1014", layers(false, 0x30, 0x31), layer(false, 0x31, 0x30, "WALLS"),
            lineR14(0x32, 0x31)));
    final Line line = (Line) List.copyOf(drawing.getEntities().getModelSpaceEntities()).get(0);
    assertEquals(10.0, line.getEndPoint().getX(), 1e-9);
    assertEquals(5.0, line.getEndPoint().getY(), 1e-9);
    assertSame(drawing.getLayer("WALLS"), line.getLayer());
  }

  @Test
  void readsAnAlignedDimensionWithItsBlockInPlace() throws Exception {
    final Drawing drawing = load(r2000("AC1015", layers(true, 0x30, 0x31), layer(true, 0x31, 0x30, "0"),
            alignedDimension(0x32, 0x31)));
    final AlignedDimension<?> dim = (AlignedDimension<?>) List.copyOf(drawing.getEntities().getModelSpaceEntities()).get(0);
    // √2 is the distance from (6, 8, 2) to (7, 7, 2).
    assertEquals(Math.sqrt(2), dim.getActualMeasure(), 1e-9);
    // the block is drawn unmoved, unscaled and unturned, as the DXF twin draws it
    final Transform geometry = dim.getBlockTransform();
    assertEquals(1.0, geometry.getM00(), 1e-9);
    assertEquals(1.0, geometry.getM11(), 1e-9);
    assertEquals(1.0, geometry.getM22(), 1e-9);
    assertEquals(0.0, geometry.getM03(), 1e-9);
    assertEquals(0.0, geometry.getM13(), 1e-9);
  }

  @Test
  void readsTheNamedAndTheBaseUcsOfAViewport() throws Exception {
    // Two UCS records, 0x30 and 0x31, then object 0x32, whose handle data ends with code 5
    // references to both.
    final Drawing drawing = load(r2000("AC1015", ucs(0x30, "NAMED"), ucs(0x31, "BASE"),
        object(65, b -> head(b, true, 0x32).bl(0).bs(7).bytes("*ACTIVE".getBytes(StandardCharsets.US_ASCII))
                .bit(false).bs(0).bit(false).bd(1.0).bd(1.0).rd(0.0).rd(0.0).bd(0.0).bd(0.0).bd(0.0).bd(0.0).bd(0.0)
                .bd(1.0).bd(0.0).bd(0.0).bd(0.0).bd(0.0).bits(0, 4).rc(0).rd(0.0).rd(0.0).rd(1.0).rd(1.0).bit(false)
                .bs(100).bit(true).bit(false).bit(false).bit(false).rd(1.0).rd(1.0).bit(false).bit(false).bs(0).bd(0.0)
                .rd(0.0).rd(0.0).rd(1.0).rd(1.0).bit(false).bit(false).bd(0.0).bd(0.0).bd(0.0).bd(1.0).bd(0.0).bd(0.0)
                .bd(0.0).bd(1.0).bd(0.0).bd(0.0).bs(0),
            b -> b.handle(4, 0).handle(3, 0).handle(5, 0).handle(5, 0x30).handle(5, 0x31))));
    // Keeps only string groups, keyed by code; every other write is dropped.
    final Map<Integer, String> groups = new HashMap<>();
    ((ViewportEntity) drawing.getObject(0x32).getOwner()).writeDxf(new TrackingWriter(new DataWriter() {
      public DocumentVersion getVersion() { return DocumentVersion.V2000; }
      public void writeShort(final int code, final int value) { }
      public void writeInt(final int code, final int value) { }
      public void writeLong(final int code, final long value) { }
      public void writeDouble(final int code, final double value) { }
      public void writeString(final int code, final String value) { groups.put(code, value); }
      public void writeBytes(final int code, final byte[] bytes) { }
    }, false));
    // Handles reach the writer as hexadecimal strings, so 0x30 appears as "30". Group 345 holds
    // the named UCS and 346 the base UCS.
    assertEquals("30", groups.get(345));
    assertEquals("31", groups.get(346));
  }

  /** A UCS table record of the world axes, without references to other UCS. */
  private static byte[] ucs(final int handle, final String name) {
    // Origin (0, 0, 0), x axis (1, 0, 0) and y axis (0, 1, 0), followed by a zero BD and two zero
    // shorts. All five handles are null.
    return object(63, b -> head(b, true, handle).bl(0).bs(name.length()).bytes(name.getBytes(StandardCharsets.US_ASCII))
            .bit(false).bs(0).bit(false).bd(0.0).bd(0.0).bd(0.0).bd(1.0).bd(0.0).bd(0.0).bd(0.0).bd(1.0).bd(0.0)
            .bd(0.0).bs(0).bs(0),
        b -> b.handle(4, 0).handle(3, 0).handle(5, 0).handle(5, 0).handle(5, 0));
  }

  @Test
  void opensAnR2000DrawingWithBlockInserts() throws Exception {
    final String file = Path.of(DwgFileLoaderTest.class.getResource("block_r2000.dwg").toURI()).toString();
    // Reads a stored file through the shared caching loader instead of bytes built here.
    final Drawing drawing = BasicAcDrawingLoader.cachingLoader.load(file, LoaderSettings.DEFAULT_INSTANCE, null, null, null);
    final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
    assertEquals(3, entities.size());
    final BlockInsert turned = (BlockInsert) entities.get(1);
    assertEquals("BOX", turned.getBlock().getName());
    final List<Entity<?>> box = List.copyOf(turned.getBlock().getEntities(false));
    assertEquals(5, box.size());
    assertEquals(4, box.stream().filter(Line.class::isInstance).count());
    assertEquals(1, box.stream().filter(Circle.class::isInstance).count());
    // scaled by 2 and turned by 45 degrees about the insert point (40, 10)
    final Transform transform = turned.getTransforms().allCells().get(0);
    // A scale of 2 times cos 45° and times sin 45° both give 2 · √2 / 2 = √2.
    assertEquals(Math.sqrt(2), transform.getM00(), 1e-9);
    assertEquals(Math.sqrt(2), transform.getM10(), 1e-9);
    assertEquals(40.0, transform.getM03(), 1e-9);
    assertEquals(10.0, transform.getM13(), 1e-9);
    final Transform placed = ((BlockInsert) entities.get(0)).getTransforms().allCells().get(0);
    // The first insert is unscaled and placed at (5, 5).
    assertEquals(1.0, placed.getM00(), 1e-9);
    assertEquals(5.0, placed.getM03(), 1e-9);
    assertEquals(5.0, placed.getM13(), 1e-9);
    assertEquals(70.0, ((Line) entities.get(2)).getEndPoint().getX(), 1e-9);
  }

  @Test
  void namesTheViewModelByThePath() throws Exception {
    final String file = Path.of(DwgFileLoaderTest.class.getResource("block_r2000.dwg").toURI()).toString();
    final Drawing drawing = BasicAcDrawingLoader.cachingLoader.load(file, LoaderSettings.DEFAULT_INSTANCE, null, null, null);
    final SubtreeModel model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings());
    // The name is the path string the drawing was loaded from.
    assertEquals(file, new CombinedViewModel(drawing, model).getName());
  }

  @Test
  void decodesThePreviewImage() throws IOException {
    // With no objects, the map holds an empty page and only the preview section matters; ImageIO
    // wrote a 2 by 1 image there.
    final BufferedImage image = new DwgFileLoader().decodeImage(new ByteArrayInputStream(r2000("AC1015")));
    assertEquals(2, image.getWidth());
    assertEquals(1, image.getHeight());
  }

  @Test
  void rejectsVersionsBeforeR13() {
    // Same layout as the accepted files; only the magic differs.
    assertThrows(UnexpectedGroupException.class, () -> load(r2000("AC1009")));
  }

  @Test
  void rejectsDataThatIsNoDwg() {
    // DXF text rather than DWG bytes.
    assertThrows(UnexpectedGroupException.class, () -> load("0\nSECTION\n2\nHEADER\n0\nENDSEC\n0\nEOF\n".getBytes(StandardCharsets.US_ASCII)));
  }

  @Test
  void reportsATruncatedFileAsReadError() throws IOException {
    final byte[] file = r2000("AC1015");
    // The first 0x30 = 48 bytes end inside the file header, before the locators end at byte 52 and
    // before the header section starts at 70.
    assertThrows(IOException.class, () -> load(Arrays.copyOf(file, 0x30)));
  }
}
