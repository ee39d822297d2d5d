/*
 * Adds owner-handle delegation and a flag-driven color read on top of ObjectReaderBase.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;

import java.io.EOFException;
import java.io.IOException;
import java.util.Objects;

import unnamed.BitPosition;
import unnamed.BitStream;
import unnamed.ByteSource;

class ObjectReaderExt extends ObjectReaderBase {
    public ObjectReaderExt(ByteSource file, int pos) throws IOException {
        super(file, pos);
    }

    protected ObjectReaderExt(BitStream bitStream) {
        super(bitStream);
    }

    /**
     * A null reader falls back to this stream.
     */
    @Override
    public AciColor readObjectHandle(DwgBitStream reader) {
        return super.readOwnerHandle(reader != null ? reader : this);
    }

    /**
     * Flags of 0 return BY_BLOCK with nothing more read. Otherwise the low nine bits are the
     * index, bit 15 adds a bit-long raw value, bit 13 a bit-long alpha, and bit 14 sets an empty
     * name. Integer.MIN_VALUE marks an absent raw value.
     */
    @Override
    public AciColor readNameRef() {
        short colorFlags = readBitShort();
        if (colorFlags == 0) {
            return AciColor.BY_BLOCK;
        }
        short indexAlt = (short)(colorFlags & 0x1ff);
        int rawColor = Integer.MIN_VALUE;
        String name = null;
        if ((colorFlags & 0x4000) != 0) {
            // the color book entry follows as handle
            name = "";
        }
        if ((colorFlags & 0x8000) != 0) {
            rawColor = readBitLong();
            // Only a raw value with zero low 24 bits and some high bits set is compared with the
            // index.
            if ((rawColor & 0xffffff) == 0 && (rawColor & ~0xffffff) != 0) {
                if (Objects.equals(AciColor.fromShortcut(rawColor), AciColor.ofIndexAlt(indexAlt))) {
                    // a flags-only value matching the indexed color is dropped
                    rawColor = Integer.MIN_VALUE;
                }
            }
        }
        int alpha;
        if ((colorFlags & 0x2000) != 0) {
            alpha = readBitLong();
        } else {
            // Without bit 13, alpha defaults to 0x1000000.
            alpha = 0x1000000;
        }
        return AciColor.of(indexAlt, rawColor, alpha, name);
    }


    @Override
    public DwgBitStream openAt(BitPosition ofs, long length) throws EOFException {
        return new ObjectReaderExt(stream.slice(ofs.getRawBits(), length));
    }
}
