/*
 * Reader that adds a prefix-coded object type on top of ObjectReaderText.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import unnamed.BitPosition;
import unnamed.ByteSource;

@SuppressWarnings("unused")
public class ObjectReaderV3 extends ObjectReaderText implements DwgDataReader {
    public ObjectReaderV3(ByteSource file, int pos) throws IOException {
        super(file, pos);
    }

    @Override
    public short readObjectType() {
        // Two prefix bits pick the form: 0 is one char, 1 is a char plus 0x1f0 (char 0x10 gives
        // 0x200), and 2 or 3 is a raw short.
        switch (stream.readBits(2)) {
            case 0:
                return (short) readChar();
            case 1:
                return (short) (readChar() + 0x1f0);
            default:
                return readRawShort();
        }
    }

    /**
     * Slices are ObjectReaderText readers, so they use the inherited readObjectType.
     */
    @Override
    public DwgBitStream openAt(BitPosition ofs, long length) throws EOFException {
        return new ObjectReaderText(stream.slice(ofs.getRawBits(), length));
    }

}
