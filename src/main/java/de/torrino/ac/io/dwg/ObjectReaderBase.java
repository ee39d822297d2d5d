/*
 * Object-record reader on DwgBitReader that reports no full precision and reads two values that
 * sit behind a leading flag bit.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import unnamed.BitPosition;
import unnamed.BitStream;
import unnamed.ByteSource;
import unnamed.Vector3D;

class ObjectReaderBase extends DwgBitReader {
    public ObjectReaderBase(ByteSource file, int pos) throws IOException {
        super(file, pos);
    }

    @Override
    public boolean isFullPrecision() {
        return false;
    }

    protected ObjectReaderBase(BitStream bitStream) {
        super(bitStream);
    }

    /**
     * A set flag bit gives the zero vector and reads no further bits; otherwise three bit doubles
     * follow.
     */
    @Override
    public Vector3D readColor() {
        return readBoolean() ? Vector3D.ZERO : readPoint3D();
    }

    @Override
    public double readBitThickness() {
        return readBoolean() ? 0.0 : readBitDouble();
    }

    /**
     * Slices keep this reader class.
     */
    @Override
    public DwgBitStream openAt(BitPosition ofs, long length) throws EOFException {
        return new ObjectReaderBase(stream.slice(ofs.getRawBits(), length));
    }
}
