/*
 * Expands a compressed byte array into a CopyBackOutputStream. Literal bytes are written directly,
 * and each back-reference is passed to appendCopy as a distance and a length. Opcode bytes are
 * read one at a time until one equals 17. Truncated input raises an IOException from
 * readUnsignedByte.
 */
package de.torrino.ac.io.dwg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Lz77Decompressor implements ByteWriter {

    public static final ByteWriter INSTANCE = new Lz77Decompressor();

    @Override
    public void write(CopyBackOutputStream out, byte[] data) throws IOException {
        decompressStream(new ByteArrayInputStream(data), out);
    }

    private static void decompressStream(InputStream stream, CopyBackOutputStream out) throws IOException {
        int opcode = readUnsignedByte(stream);
        // A leading byte with high nibble 0 starts a literal run of 3 plus its extended length.
        if ((opcode & 240) == 0) {
            opcode = copyLiterals(3 + readExtendedLength(opcode, stream), stream, out);
        }
        while (opcode != 17) {
            int distance = 0;
            int length = 0;
            // Short form: the length is the high nibble minus 1, and the distance is two bits of
            // the opcode plus the next byte shifted left by two, plus 1. For example, 0x54 then
            // 0x02 gives length 4 and distance (1 | 8) + 1 = 10.
            if (opcode < 16 || opcode >= 64) {
                int i = readUnsignedByte(stream);
                distance = (((opcode >>> 2) & 3) | (i << 2)) + 1;
                length = (opcode >>> 4) - 1;
            } else if (opcode < 32) {
                length = readLongLength(opcode, 7, stream);
                int i2 = (opcode & 8) << 11;
                opcode = readUnsignedByte(stream);
                distance = readDistance(opcode, i2, 16384, stream);
            } else if (opcode >= 32) {
                length = readLongLength(opcode, 31, stream);
                opcode = readUnsignedByte(stream);
                distance = readDistance(opcode, distance, 1, stream);
            }
            out.appendCopy(distance, length);
            // The low two bits of the last opcode byte read give up to three literals. With none,
            // a next byte with high nibble 0 starts a longer run, and any other byte is handled as
            // the next opcode.
            int literals = opcode & 3;
            if (0 == literals) {
                opcode = readUnsignedByte(stream);
                if ((opcode & 240) == 0) {
                    literals = 3 + readExtendedLength(opcode, stream);
                }
            }
            if (0 != literals) {
                opcode = copyLiterals(literals, stream, out);
            }
        }
    }

    private static int readDistance(int opcode, int t, int addend, InputStream stream) throws IOException {
        int distance = t | (opcode >>> 2);
        int distance2 = distance | (readUnsignedByte(stream) << 6);
        return distance2 + addend;
    }

    /**
     * Zero low bits mean an extended length: each zero byte adds 255, and the first nonzero byte
     * adds itself plus param. Example with param 31 and bytes 0, 5: 255 + 31 + 5 + 2 = 293.
     */
    private static int readLongLength(int opcode, int param, InputStream stream) throws IOException {
        int length = opcode & param;
        if (length == 0) {
            int l = readUnsignedByte(stream);
            while (l == 0) {
                length += 255;
                l = readUnsignedByte(stream);
            }
            length += param + l;
        }
        return length + 2;
    }

    private static int readUnsignedByte(InputStream stream) throws IOException {
        int r = stream.read();
        if (r < 0) {
            throw new IOException("EOF during decompression!");
        }
        return r;
    }

    /**
     * Returns the byte after the literals, which becomes the next opcode.
     */
    private static int copyLiterals(int literals, InputStream stream, OutputStream out) throws IOException {
        for (int i = 0; i < literals; i++) {
            out.write(readUnsignedByte(stream));
        }
        return readUnsignedByte(stream);
    }

    private static int readExtendedLength(int opcode, InputStream stream) throws IOException {
        int length = opcode & 15;
        if (length == 0) {
            int l = readUnsignedByte(stream);
            while (l == 0) {
                length += 255;
                l = readUnsignedByte(stream);
            }
            length += 15 + l;
        }
        return length;
    }

}
