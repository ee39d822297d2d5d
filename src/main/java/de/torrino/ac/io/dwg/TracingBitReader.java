/*
 * Records the reads made through a wrapped DwgBitStream as Entry records, each holding a start bit
 * offset, a bit length, a short type label and the decoded value. Each overridden read takes the
 * stream position, delegates to the superclass, then appends an Entry. That Entry either spans
 * from the start position to the position after the read or uses a fixed width for raw reads.
 * Entries accumulate in call order in a list owned by each reader instance. Position adjustments
 * and seeks that move the cursor are logged as marker entries. Sub-streams opened through openAt
 * get their own tracing reader with the same output and indent but a separate entry list.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;

import java.io.EOFException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import unnamed.BitPosition;
import unnamed.ByteSentinelSearch;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * Wrapper for any {@code DwgBitStream} that traces the individual method calls into
 * {@code Entry} records.
 */
class TracingBitReader extends DwgTracingReader {
    /**
     * @param out Printstream to dump the tracing data to
     * @param inner Wrapped inner {@code DwgBitStream}
     * @param indent Indent amount for dump messages
     */
    public TracingBitReader(final PrintStream out, final DwgBitStream inner, final int indent) {
        super(out, inner, indent);
    }

    protected TracingBitReader(final PrintStream out, final DwgBitStream inner, final String indent) {
        super(out, inner, indent);
    }

    /**
     * Contains the information about the individual read operation
     */
    static class Entry implements Comparable {
        /**
         * Absolute start of the read in raw bits, as returned by BitPosition.getRawBits.
         */
        final long offset;
        final int length;
        final String label;
        /**
         * Decoded result, or null for markers such as <adjust> and <skipData>; null makes toString
         * leave out the value part.
         */
        final Object value;

        Entry(final long offset, final int length, final String label, final Object value) {
            this.offset = offset;
            this.length = length;
            this.label = label;
            this.value = value;
        }

        Entry(final BitPosition start, final BitPosition stop, final String label, final Object value) {
            // Length is stop minus start, narrowed to int; for example, start 1000 and stop 1034
            // give length 34.
            this(start.getRawBits(), (int) (stop.getRawBits() - start.getRawBits()), label, value);
        }

        Entry(final BitPosition start, final BitPosition stop, final String label) {
            this(start, stop, label, null);
        }

        public int compareOffset(final Entry rhs) {
            return Long.compare(this.offset, rhs.offset);
        }

        @Override
        public String toString() {
            // Example: label RC at offset 128 with length 8 and value 65 prints as RC: 128+8: 65
            // 0x00000041 // 'A'.
            return value == null ? String.format("%s: %d+%d", label, offset, length) : String.format("%s: %d+%d: %s", label, offset, length, describeValue());
        }

        String describeValue() {
            if (value == null) return "";
            if (value instanceof Number) {
                if (value instanceof Integer) {
                    final int intValue = ((Integer) value).intValue();
                    // Codes 0x20 to 0x7F also get their character appended; 10 prints as just 10
                    // 0x0000000a, and negative values never get a character.
                    return intValue >= 0x20 && intValue < 0x80 ?
                            value.toString() + String.format(" 0x%08x // '%s'", value, Character.valueOf((char) intValue)) :
                            value.toString() + String.format(" 0x%08x", value);
                } else if (value instanceof Long) {
                    // Longs are zero-padded to 16 hex digits with an L suffix; Short, Double and
                    // all other values fall through to plain toString.
                    return value.toString() + String.format(" 0x%016xL", value);
                }
            }
            return value.toString();
        }

        @Override
        public int compareTo(final Object o) {
            return compareOffset((Entry) o);
        }
    }

    /**
     * Entries are appended in read order and are never sorted or cleared in this class; Entry's
     * compareTo allows sorting by offset.
     */
    private final List<Entry> entries = new LinkedList<>();

    @Override
    public int getPosition() {
        // A non-zero value from the superclass is logged as an <adjust> entry covering the offset
        // bits that end at the current read position; zero adds nothing. For example, offset 3 at
        // raw bit 40 records 37+3.
        final int offset = super.getPosition();
        if (offset != 0) {
            // Need to add an adjustment
            final BitPosition pos = readPosition();
            entries.add(new Entry(pos.addBits(-offset), pos, "<adjust>"));
        }
        return offset;
    }

    @Override
    public void seekBits(final long offset) throws EOFException {
        // The position is sampled on both sides of the seek, and only a seek that actually moves
        // the cursor produces a <skipData> entry. A backward seek yields a negative length, and a
        // seek that throws EOFException records nothing.
        final BitPosition start = readPosition();
        super.seekBits(offset);
        final BitPosition stop = readPosition();
        if (!stop.equals(start)) {
            entries.add(new Entry(start, stop, "<skipData>"));
        }
    }

    @Override
    public boolean readBoolean() {
        // A fixed one-bit width is recorded without a second position read. readBit uses the same
        // B label, so the two differ in the trace only by the value's type.
        final long offset = readPosition().getRawBits();
        final boolean result = super.readBoolean();
        entries.add(new Entry(offset, 1, "B", result));
        return result;
    }

    @Override
    public short readBit() {
        final long offset = readPosition().getRawBits();
        final short result = super.readBit();
        entries.add(new Entry(offset, 1, "B", result));
        return result;
    }

    @Override
    public int readBits(final int numberOfBits) {
        // The label embeds the requested width; for example, readBits(3) logs 3B with length 3.
        final long offset = readPosition().getRawBits();
        final int result = super.readBits(numberOfBits);
        entries.add(new Entry(offset, numberOfBits, String.format("%dB", numberOfBits), result));
        return result;
    }

    @Override
    public void readBytesRange(final byte[] data, final int offset, final int length) {
        final BitPosition start = readPosition();
        super.readBytesRange(data, offset, length);
        final BitPosition stop = readPosition();
        // The value is a hex dump of exactly the slice that was filled, data[offset] up to
        // offset+length. Here offset indexes the array, not the stream.
        entries.add(new Entry(start, stop, String.format("<%d bytes>", length), DwgUtils.toHexDump(data, offset, length, 0)));
    }

    @Override
    public char readChar() {
        final long offset = readPosition().getRawBits();
        final char result = super.readChar();
        // The char is boxed as an Integer so that describeValue shows its hex form and, for
        // printable codes, the character.
        entries.add(new Entry(offset, 8, "RC", Integer.valueOf(result)));
        return result;
    }

    @Override
    public short readBitShort() {
        final BitPosition start = readPosition();
        final short result = super.readBitShort();
        // Variable-width encodings like this one take their length from the position after the
        // read, not from a fixed size.
        entries.add(new Entry(start, readPosition(), "BS", result));
        return result;
    }

    @Override
    public short readRawShort() {
        final long offset = readPosition().getRawBits();
        final short result = super.readRawShort();
        // Raw reads record fixed widths without rereading the position: 16 bits here, 32 for
        // readRawInt, and 64 for readRawLong and readRawDouble.
        entries.add(new Entry(offset, 0x10, "RS", result));
        return result;
    }

    @Override
    public int readBitLong() {
        final BitPosition start = readPosition();
        final int result = super.readBitLong();
        entries.add(new Entry(start, readPosition(), "BL", result));
        return result;
    }

    @Override
    public int readRawInt() {
        final long offset = readPosition().getRawBits();
        final int result = super.readRawInt();
        entries.add(new Entry(offset, 0x20, "RL", result));
        return result;
    }

    @Override
    public long readLong() {
        final BitPosition start = readPosition();
        final long result = super.readLong();
        entries.add(new Entry(start, readPosition(), "BLL", result));
        return result;
    }

    @Override
    public long readRawLong() {
        final long offset = readPosition().getRawBits();
        final long result = super.readRawLong();
        entries.add(new Entry(offset, 0x40, "RLL", result));
        return result;
    }

    @Override
    public double readBitDouble() {
        final BitPosition start = readPosition();
        final double result = super.readBitDouble();
        entries.add(new Entry(start, readPosition(), "BD", result));
        return result;
    }

    @Override
    public double readRawDouble() {
        final long offset = readPosition().getRawBits();
        final double result = super.readRawDouble();
        entries.add(new Entry(offset, 0x40, "RD", result));
        return result;
    }

    @Override
    public Vector2 readPoint2d() {
        final BitPosition start = readPosition();
        final Vector2 result = super.readPoint2d();
        // The entry holds what mutableCopy() returns, not the returned object itself. The other
        // point, vector and colour reads do the same with copy(), mutableCopy() or resolve().
        entries.add(new Entry(start, readPosition(), "2BD", result.mutableCopy()));
        return result;
    }

    @Override
    public PlanePoint readVector2d() {
        final BitPosition start = readPosition();
        final PlanePoint result = super.readVector2d();
        // Logged with the same 2BD label as readPoint2d, so the trace does not separate these two
        // methods; the raw variants likewise share 2RD.
        entries.add(new Entry(start, readPosition(), "2BD", result.resolve()));
        return result;
    }

    @Override
    public Vector3D readPoint3D() {
        final BitPosition start = readPosition();
        final Vector3D result = super.readPoint3D();
        entries.add(new Entry(start, readPosition(), "3BD", result.copy()));
        return result;
    }

    @Override
    public Point3 readVector3d() {
        final BitPosition start = readPosition();
        final Point3 result = super.readVector3d();
        entries.add(new Entry(start, readPosition(), "3BD", result.mutableCopy()));
        return result;
    }

    @Override
    public Vector2 readRawPoint2d() {
        final BitPosition start = readPosition();
        final Vector2 result = super.readRawPoint2d();
        entries.add(new Entry(start, readPosition(), "2RD", result.mutableCopy()));
        return result;
    }

    @Override
    public PlanePoint readRawVector2d() {
        final BitPosition start = readPosition();
        final PlanePoint result = super.readRawVector2d();
        entries.add(new Entry(start, readPosition(), "2RD", result.resolve()));
        return result;
    }

    @Override
    public Point3 readRawPoint3d() {
        final BitPosition start = readPosition();
        final Point3 result = super.readRawPoint3d();
        entries.add(new Entry(start, readPosition(), "3RD", result.mutableCopy()));
        return result;
    }

    @Override
    public int readBitEncoded(final boolean first) {
        final BitPosition start = readPosition();
        final int result = super.readBitEncoded(first);
        entries.add(new Entry(start, readPosition(), "MC", result));
        return result;
    }

    @Override
    public long readHandleRef() {
        final BitPosition start = readPosition();
        final long result = super.readHandleRef();
        entries.add(new Entry(start, readPosition(), "MS", result));
        return result;
    }

    @Override
    public Vector3D readColor() {
        final BitPosition start = readPosition();
        final Vector3D result = super.readColor();
        // The width comes from the actual positions, so the length reflects however many bits the
        // superclass consumed for this colour value.
        entries.add(new Entry(start, readPosition(), "BE", result.copy()));
        return result;
    }

    @Override
    public double readBitThickness() {
        final BitPosition start = readPosition();
        final double result = super.readBitThickness();
        entries.add(new Entry(start, readPosition(), "BT", result));
        return result;
    }

    @Override
    public double readDoubleWithDefault(final double defaultValue) {
        final BitPosition start = readPosition();
        final double result = super.readDoubleWithDefault(defaultValue);
        // The recorded value is the returned result, which may be the passed-in default; the
        // default itself is not logged separately.
        entries.add(new Entry(start, readPosition(), "BDD", result));
        return result;
    }

    @Override
    public ByteSentinelSearch readDateTime() {
        final BitPosition start = readPosition();
        final ByteSentinelSearch result = super.readDateTime();
        entries.add(new Entry(start, readPosition(), "<sentinel>", result));
        return result;
    }

    @Override
    public short readObjectType() {
        final BitPosition start = readPosition();
        final short result = super.readObjectType();
        entries.add(new Entry(start, readPosition(), "OT", result));
        return result;
    }

    @Override
    public AciColor readObjectHandle(final DwgBitStream base) {
        final BitPosition start = readPosition();
        final AciColor result = super.readObjectHandle(base);
        // The base stream is passed through unchanged, and only bits read from this reader's
        // position count toward the entry's length.
        entries.add(new Entry(start, readPosition(), "CMC", result));
        return result;
    }

    @Override
    public AciColor readOwnerHandle(final DwgBitStream base) {
        final BitPosition start = readPosition();
        final AciColor result = super.readOwnerHandle(base);
        entries.add(new Entry(start, readPosition(), "TC", result));
        return result;
    }

    @Override
    public AciColor readNameRef() {
        final BitPosition start = readPosition();
        final AciColor result = super.readNameRef();
        entries.add(new Entry(start, readPosition(), "ENC", result));
        return result;
    }

    @Override
    public String readString() {
        final BitPosition start = readPosition();
        final String result = super.readString();
        entries.add(new Entry(start, readPosition(), "T", result));
        return result;
    }

    @Override
    public String readUnicodeString() {
        final BitPosition start = readPosition();
        final String result = super.readUnicodeString();
        entries.add(new Entry(start, readPosition(), "TU", result));
        return result;
    }

    @Override
    public String readVariableText() {
        final BitPosition start = readPosition();
        final String result = super.readVariableText();
        entries.add(new Entry(start, readPosition(), "TV", result));
        return result;
    }

    @Override
    public HandleReference resolve(final long ref) {
        final BitPosition start = readPosition();
        final HandleReference result = super.resolve(ref);
        // Recorded like a read, as an H entry spanning whatever bits the superclass consumed while
        // resolving, which may be zero.
        entries.add(new Entry(start, readPosition(), "H", result));
        return result;
    }

    @Override
    public int readBitCount(final int controlBits) {
        final BitPosition start = readPosition();
        final int result = super.readBitCount(controlBits);
        // The control bits argument is not logged; only the returned count and the span it took
        // appear in the entry.
        entries.add(new Entry(start, readPosition(), "CRC", result));
        return result;
    }

    @Override
    public DwgBitStream openAt(final BitPosition pos, final long maxBitCount) throws EOFException {
        // The child wraps the inner stream's sub-range with this reader's output stream and
        // indent, but keeps its own entry list, so its reads never appear in this reader's
        // entries.
        return new TracingBitReader(out, inner.openAt(pos, maxBitCount), indent);
    }
}
