/*
 * Reads an XRECORD into a Camera as a list of tagged values. readFields reads a byte count, then
 * calls readRecordEntry until the stream position reaches that many bytes further on, adding each
 * returned tag. A duplicate action follows when hasEmbeddedHeaderFlag is true. readRecordEntry
 * picks a value type from the group code and reads the matching raw encoding; handle values that
 * do not resolve yet become placeholder tags.
 */
package unnamed;

import de.torrino.ac.database.Camera;
import de.torrino.ac.database.DimDuplicateAction;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

import java.io.EOFException;

class XrecordCodec extends DxfObjectReaderBase<Camera> {
    @Override
    protected Camera createObject(final DwgReader reader) {
        return new Camera(reader.getDocument());
    }

    /**
     * Reads an XRECORD item
     *
     * @param reader the Dwg reader
     * @return the read entry or null if the value type is not supported
     */
    private static Tag readRecordEntry(final DwgReader reader) {
        short groupCode = reader.readShortValue();
        // Group code 5 is forced to the handle type whatever Tag.typeOf would return for it.
        Tag.TypeDef type = groupCode == 5 ? Tag.HANDLE : Tag.typeOf(groupCode);
        if (type == Tag.STRING) {
            // a raw length, then a code page byte and the bytes, or wide characters from R2007
            final int length = reader.readShortValue() & 0xffff;
            // From R2007 the length counts 16-bit characters, each cast straight to char. Before
            // R2007, one code page byte is skipped and then length bytes are decoded with the
            // reader's charset.
            if (reader.isR2007Plus()) {
                final StringBuilder text = new StringBuilder(length);
                for (int i = 0; i < length; i++) {
                    text.append((char) reader.readShortValue());
                }
                return new StringValue(groupCode, text.toString());
            }
            reader.readRawChar();
            final byte[] text = new byte[length];
            reader.readBytesFully(text);
            return new StringValue(groupCode, reader.getCharset().decode(text, 0, length));
        }
        if (type == Tag.FLOAT) {
            return new DoubleTag(groupCode, reader.readRawDouble());
        }
        if (type == Tag.BOOLEAN) {
            return new BooleanTag(groupCode, reader.readRawChar() != 0);
        }
        if (type == Tag.XVAL) {
            return new Point3DValue(groupCode, reader.readPoint3dAlt2());
        }
        if (type == Tag.INT16) {
            return new ShortValue(groupCode, reader.readShortValue());
        }
        if (type == Tag.INT32) {
            return new IntValue(groupCode, reader.readRawInt());
        }
        if (type == Tag.INT64) {
            return new LongValue(groupCode, reader.readRawLong());
        }
        if (type == Tag.INT8) {
            return new ByteValue(groupCode, (short) reader.readRawChar());
        }
        if (type == Tag.HANDLE) {
            final long handleValue = reader.readRawLong();
            final Handle handle = reader.getObjectByHandle(handleValue);
            if (handle != null) {
                return new ObjectTag(groupCode, handle);
            }
            // we defer this value, as we have an unresolved reference
            final ObjectBinding binding = new ObjectBinding(groupCode);
            // The placeholder is returned at once, so the record keeps its tag order;
            // binding::resetDelegate is handed to the reader together with this handle value.
            reader.resolveOrDefer(handleValue, binding::resetDelegate);
            return binding;
        }
        if (type == Tag.BYTEARR) {
            // The array length is a single raw char read just before the data.
            final byte[] bytes = new byte[reader.readRawChar()];
            reader.readBytesFully(bytes);
            return new ByteArrayTag(groupCode, bytes);
        }
        // Unsupported types log a debug message and return null, which makes the caller skip the
        // rest of the record.
        Debug.debug("XRECORD with unsupported group code: %0 (type: %1)", groupCode, type);
        return null;
    }

    @Override
    protected void readFields(final DwgReader reader, final ReadContext c, final Camera z) throws EOFException {
        final int count = reader.readInt();
        // The end lies 8 bits per counted byte ahead; a count of 12 places it 96 bits past the
        // current position.
        final BitPosition end = reader.getStreamPosition().addBits(8L * count);
        // The loop runs on stream position, not on an entry count; an entry that reads past the
        // end still gets added, and then the loop stops.
        while (reader.getStreamPosition().compareBits(end) < 0) {
            final Tag tag = readRecordEntry(reader);
            if (tag == null) {
                // unsupported entry: skip to the end of the record data
                reader.seekPosition(end);
                // After the seek the position equals the end, so the check fails and the loop
                // exits.
                continue;
            }
            z.addTag(tag);
        }
        if (reader.hasEmbeddedHeaderFlag()) {
            // An unrecognised index falls back to DimDuplicateAction.NotApplicable.
            z.setDuplicateAction(DimDuplicateAction.fromIndex(reader.readRawShort(), DimDuplicateAction.NotApplicable));
        }
    }

    @Override
    public String getClassName() {
        return "AcDbXrecord";
    }

    @Override
    public Integer getTypeCode() {
        return 0x4f;
    }

    @Override
    public String getDxfName() {
        return "XRECORD";
    }
}
