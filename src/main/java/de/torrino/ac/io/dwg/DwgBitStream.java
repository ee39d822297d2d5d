/*
 * Reading side of a bit-level stream. Implementations supply the primitives for bits, bytes,
 * shorts, longs and doubles, plus position and seek calls. The default methods here build
 * booleans, byte arrays and 2D and 3D points from those primitives. The same object resolves
 * handles through the HandleResolver contract and can hand out a reader over a sub-range with
 * openAt.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.fonts.FontTypes;

import java.io.EOFException;

import unnamed.BitPosition;
import unnamed.ByteSentinelSearch;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.Vector2;
import unnamed.Vector2Impl;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * Interface representing a (reading) bit stream.
 */
@SuppressWarnings("unused")
public interface DwgBitStream extends HandleResolver {

    BitPosition readPosition();

    void seekToHandle(BitPosition ofs) throws EOFException;

    int getPosition();

    /**
     * Any nonzero result of the single-bit read counts as true.
     */
    default boolean readBoolean() {
        return readBit() != 0;
    }

    default short readBit() {
        return (short)readBits(1);
    }

    int readBits(int numberOfBits);

    void readBytesRange(byte[] result, int start, int length);

    /**
     * Reads exactly result.length bytes into the array, starting at index 0.
     */
    default void readBytes(byte[] result) {
        readBytesRange(result, 0, result.length);
    }

    /**
     * A negative length fails with NegativeArraySizeException before anything is read.
     */
    default byte[] readByteArray(int length) {
        byte[] result = new byte[length];
        readBytes(result);
        return result;
    }

    void seekBits(long bitCount) throws EOFException;

    char readChar();

    short readBitShort();

    short readRawShort();

    int readBitLong();

    int readRawInt();

    long readLong();

    long readRawLong();

    double readBitDouble();

    double readRawDouble();

    /**
     * Java evaluates arguments left to right, so the first double read becomes the first
     * coordinate; the same holds for every point reader below.
     */
    default Vector2 readPoint2d() {
        return new Vector2Impl(readBitDouble(), readBitDouble());
    }

    default PlanePoint  readVector2d() {
        return new PlanePointImpl(readBitDouble(), readBitDouble());
    }

    default Vector3D readPoint3D() {
        return new Vector3(readBitDouble(), readBitDouble(), readBitDouble());
    }

    default Point3 readVector3d() {
        return new Point3Impl(readBitDouble(), readBitDouble(), readBitDouble());
    }

    /**
     * The raw variants read each coordinate with readRawDouble instead of readBitDouble.
     */
    default Vector2 readRawPoint2d() {
        return new Vector2Impl(readRawDouble(), readRawDouble());
    }

    default PlanePoint readRawVector2d() {
        return new PlanePointImpl(readRawDouble(), readRawDouble());
    }

    default Point3 readRawPoint3d() {
        return new Point3Impl(readRawDouble(), readRawDouble(), readRawDouble());
    }

    int readBitEncoded(boolean signed);

    long readHandleRef();

    Vector3D readColor();

    double readBitThickness();

    double readDoubleWithDefault(double defaultValue);

    ByteSentinelSearch readDateTime();

    short readObjectType();

    AciColor readObjectHandle(DwgBitStream reader);

    AciColor readOwnerHandle(DwgBitStream reader);

    AciColor readNameRef();

    void setFontSource(FontTypes.FontEncoding coding);

    FontTypes.FontEncoding getFontSource();

    String readString();

    String readUnicodeString();

    String readVariableText();

    @Override
    HandleReference resolve(long handle);

    int readBitCount(int count);


    /**
     * The implementations shown build a new reader over a slice of the underlying stream, starting
     * at ofs's raw bit offset and running for length bits.
     */
    DwgBitStream openAt(BitPosition ofs, long length) throws EOFException;

    void setName(String name);

    void skipPadding();

    enum ObjectRefKind {
        Data,
        Handle,
        String
    }
    void readInto(BitPosition location, int count, ObjectRefKind kind) throws EOFException;
}
