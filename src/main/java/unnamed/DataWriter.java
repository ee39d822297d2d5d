package unnamed;

import de.torrino.cad.DocumentVersion;

/**
 * Writes group code values of a drawing file; each method writes one group code and its value.
 */
public interface DataWriter {
    /** Returns the file version that is written. */
    DocumentVersion getVersion();

    /** Writes a 16-bit integer value. */
    void writeShort(int code, int value);

    /** Writes a 32-bit integer value. */
    void writeInt(int code, int value);

    /** Writes a 64-bit integer value. */
    void writeLong(int code, long value);

    /** Writes a floating point value. */
    void writeDouble(int code, double value);

    /** Writes a string value. */
    void writeString(int code, String value);

    /** Writes a binary value. */
    void writeBytes(int code, byte[] bytes);

    /** Writes a boolean as the 16-bit integer 1 or 0. */
    default void writeBoolean(int code, boolean value) {
        // Goes through writeShort, so an implementation that overrides writeShort also handles
        // booleans.
        writeShort(code, value ? 1 : 0);
    }

    /** Writes an 8-bit integer value. */
    default void writeByte(int code, int value) {
        writeShort(code, value);
    }

    /** Writes a 16-bit integer value. */
    default void writeInt16(int code, int value) {
        writeShort(code, value);
    }

    /** Writes a 64-bit integer value. */
    default void writeInt64(int code, long value) {
        writeLong(code, value);
    }

    /** Writes a 32-bit code value. */
    default void writeCode(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 32-bit flags value. */
    default void writeFlag(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 64-bit integer value. */
    default void writeLongValue(int code, long value) {
        writeLong(code, value);
    }

    /** Writes a 16-bit value read as unsigned. */
    default void writeUnsignedShort(int code, int value) {
        // Keeps only the low 16 bits, so 70000 becomes 4464 and -1 becomes 65535; the result still
        // goes to writeShort as an int.
        writeShort(code, value & 0xFFFF);
    }

    /** Writes a 32-bit value read as unsigned. */
    default void writeUnsignedInt(int code, int value) {
        // The bits pass unchanged, so values of 2^31 and above arrive here as negative ints.
        writeInt(code, value);
    }

    /** Writes a 64-bit value read as unsigned. */
    default void writeUnsignedLong(int code, long value) {
        writeLong(code, value);
    }

    /** Writes a string value. */
    default void write(int code, String value) {
        writeString(code, value);
    }

    /** Writes an integer value in the size its group code takes. */
    default void write(int code, int value) {
        // The group code is narrowed to short before the lookup. Every type other than INT32 and
        // INT64 takes the 16-bit write.
        final Tag.TypeDef type = Tag.typeOf((short) code);
        if (type == Tag.INT32) {
            writeInt(code, value);
        } else if (type == Tag.INT64) {
            // The int widens to long with sign extension, so -1 is written as the 64-bit -1.
            writeLong(code, value);
        } else {
            writeShort(code, value);
        }
    }

    /** Writes a floating point value. */
    default void write(int code, double value) {
        writeDouble(code, value);
    }

    /** Writes a boolean value. */
    default void write(int code, boolean value) {
        writeBoolean(code, value);
    }

    /** Writes a binary value. */
    default void write(int code, byte[] value) {
        writeBytes(code, value);
    }
}
