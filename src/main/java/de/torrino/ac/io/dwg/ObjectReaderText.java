/*
 * Reader that reads variable text as a Unicode string; sub-streams opened from it use the same
 * class.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import unnamed.BitPosition;
import unnamed.BitStream;
import unnamed.ByteSource;

class ObjectReaderText extends ObjectReaderExt {
    ObjectReaderText(ByteSource file, int pos) throws IOException {
        super(file, pos);
    }

    protected ObjectReaderText(BitStream bitStream) {
        super(bitStream);
    }

    /**
     * Routes every variable-text read to readUnicodeString.
     */
    @Override
    public String readVariableText() {
        return readUnicodeString();
    }

    @Override
    public DwgBitStream openAt(BitPosition ofs, long length) throws EOFException {
        return new ObjectReaderText(stream.slice(ofs.getRawBits(), length));
    }
}
