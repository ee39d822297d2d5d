/*
 * Expands one compressed block, held in a byte-array range, into an output array, writing from
 * output index 0. decode resets the cursor and match fields. It then alternates literal runs,
 * which copyLiteralRun copies through copyChunk, with groups of back-references, which
 * decodeOpcodes parses with readOpcode and replays with copyBack. The four instance fields carry
 * the cursor and the last decoded values between these helpers, so one instance cannot run two
 * decodes at once. The output array must be large enough for the expanded block, or indexing
 * throws ArrayIndexOutOfBoundsException.
 */
package de.torrino.ac.io.dwg;

import static unnamed.DoubleUtil.toUnsigned;

public class Lz77BlockDecoder {
    /**
     * Read cursor into the data array, shared by all helpers; every byte consumed advances it.
     */
    private int inputPos;


    /**
     * Last byte read from data; after readOpcode, its low three bits give the literal count that
     * follows a match.
     */
    private int token = 0;
    private int matchOffset = 0;
    /**
     * Holds either the length of the pending back-reference or the number of literal bytes still
     * to copy, depending on the step.
     */
    private int matchLength = 0;

    public void decode(final byte[] data, int from, int length, final byte[] out) {
        int outPos = 0;
        this.inputPos = from;
        final int end = inputPos + length;
        matchOffset = 0;
        matchLength = 0;
        token = toUnsigned(data[inputPos]);
        ++inputPos;
        // A one-byte block produces no output.
        if (inputPos >= end) return;
        // With a high nibble of 2, three bytes are skipped and the low three bits of the third
        // give the first literal count. Otherwise matchLength stays 0, so copyLiteralRun derives
        // the count from this first byte.
        if ((token & 0xF0) == 0x20) {
            inputPos += 3;
            matchLength = toUnsigned(data[inputPos - 1]);
            matchLength &= 7;
        }
        while (inputPos < end) {
            outPos = copyLiteralRun(data, out, outPos);
            // Input can end right after a literal run; stopping here keeps decodeOpcodes from
            // reading past end.
            if (inputPos >= end) {
                break;
            }
            outPos = decodeOpcodes(data, end, out, outPos);
        }
    }

    /**
     * A zero matchLength means the previous match token gave no count, so readExtendedCount
     * decodes it from token.
     */
    private int copyLiteralRun(byte[] data, byte[] out, int outPos) {
        if (matchLength == 0) {
            readExtendedCount(data);
        }
        copyChunk(data, inputPos, out, outPos, matchLength);
        inputPos += matchLength;
        outPos += matchLength;
        return outPos;
    }

    /**
     * Reads one opcode and replays its match, then keeps going while the last byte read carries no
     * literal count. A following byte with high nibble 0 ends the group and is left in token for
     * readExtendedCount. A byte of the form 0xF_ stands for the 0x0_ long-match opcode, which
     * inside this loop would otherwise read as a literal marker.
     */
    private int decodeOpcodes(byte[] data, int end, byte[] out, int outPos) {
        matchLength = 0;
        token = toUnsigned(data[inputPos]);
        ++inputPos;
        readOpcode(data);
        while (true) {
            copyBack(out, outPos, matchLength, matchOffset);
            outPos += matchLength;
            // Every readOpcode case ends with token set to its last byte, so these low bits are
            // the literal count that follows this match.
            matchLength = token & 7;
            if (matchLength != 0 || inputPos >= end) {
                return outPos;
            }
            token = toUnsigned(data[inputPos]);
            ++inputPos;
            if (token >> 4 == 0) {
                break;
            }
            if (token >> 4 == 15) {
                token &= 0xF;
            }
            readOpcode(data);
        }
        return outPos;
    }

    /**
     * Decodes one back-reference from token and the bytes after it into matchLength and
     * matchOffset, dispatching on the high nibble of token.
     */
    private void readOpcode(byte[] data) {
        switch (token >> 4) {
            // Length is 19 to 34 from the low nibble, plus 16 when bit 7 of the second byte is
            // set. Offset is the first byte, plus bits 3 to 6 of the second byte as bits 8 to 11,
            // plus 1. Example: token 0x03 with bytes 0x10, 0x88 gives length 22 + 16 = 38 and
            // offset 1 + 256 + 16 = 273.
            case 0:
                matchLength = (token & 0xF) + 19;
                matchOffset = toUnsigned(data[inputPos]);
                ++inputPos;
                token = toUnsigned(data[inputPos]);
                ++inputPos;
                matchLength = ((token >> 3) & 0x10) + matchLength;
                matchOffset = 1 + (((token & 0x78) << 5) + matchOffset);
                break;
            // Length is 3 to 18 from the low nibble. Offset is the first byte, plus the top five
            // bits of the second byte as bits 8 to 12, plus 1, so it is at most 8192.
            case 1:
                matchLength = (token & 0xF) + 3;
                matchOffset = toUnsigned(data[inputPos]);
                ++inputPos;
                token = toUnsigned(data[inputPos]);
                ++inputPos;
                matchOffset = 1 + (((token & 0xF8) << 5) + matchOffset);
                break;
            // Offset is a little-endian 16-bit value, and the low three bits of token start the
            // length.
            case 2:
                matchOffset = toUnsigned(data[inputPos]);
                ++inputPos;
                matchOffset = ((toUnsigned(data[inputPos]) << 8) & 0xFF00) | matchOffset;
                ++inputPos;
                matchLength = token & 7;
                // With bit 3 clear, one more byte adds its top five bits; for example, token 0x22
                // with bytes 0x34, 0x12, 0x28 gives offset 0x1234 and length 2 + 40 = 42. With bit
                // 3 set, the offset gains 1 and two more bytes extend the length on a base of 256.
                if ((token & 8) == 0) {
                    token = toUnsigned(data[inputPos]);
                    ++inputPos;
                    matchLength = (token & 0xF8) + matchLength;
                } else {
                    matchOffset = matchOffset + 1;
                    matchLength = (toUnsigned(data[inputPos]) << 3) + matchLength;
                    ++inputPos;
                    token = toUnsigned(data[inputPos]);
                    ++inputPos;
                    matchLength = (((token & 0xF8) << 8) + matchLength) + 256;
                }
                break;
            // A high nibble of 3 to 15 is itself the length. Offset is the low nibble, plus the
            // top five bits of the next byte shifted left by one, plus 1. Example: token 0x45 and
            // byte 0x20 give length 4 and offset 1 + 64 + 5 = 70.
            default:
                matchLength = token >> 4;
                matchOffset = token & 0xF;
                token = toUnsigned(data[inputPos]);
                ++inputPos;
                matchOffset = 1 + (((token & 0xF8) << 1) + matchOffset);
                break;
        }
    }

    /**
     * The literal count is 8 + token, so a token of 0 to 14 means 8 to 22 bytes. Token 15 gives
     * 23, and the next byte is added to it, so a byte of 10 makes 33. A byte of 255 is followed by
     * little-endian 16-bit words, each added until one is not 65535.
     */
    private void readExtendedCount(byte[] data) {
        matchLength = 8 + token;
        if (matchLength == 23) {
            int i = toUnsigned(data[inputPos]);
            ++inputPos;
            matchLength += i;
            if (i == 255) {
                int j;
                do {
                    j = toUnsigned(data[inputPos]);
                    ++inputPos;
                    j |= toUnsigned(data[inputPos]) << 8;
                    ++inputPos;
                    matchLength += j;
                } while (j == 65535);
            }
        }
    }

    /**
     * Copies forward one byte at a time, so an offset shorter than the length repeats recent
     * output; offset 1 with length 4 writes the previous byte four more times. An offset larger
     * than toIdx gives a negative index and throws.
     */
    private static void copyBack(final byte[] buf, int toIdx, int len, int copyOffset) {
        int idx = toIdx - copyOffset;
        final int endIdx = idx + len;
        while (idx < endIdx) {
            buf[toIdx++] = buf[idx++];
        }
    }

    /**
     * Bytes move from the first array, named dst, into the second, named src. Each 32-byte block
     * is written as its four 8-byte groups in reverse order, each group keeping its byte order:
     * out[0..8] takes data[24..32] and out[24..32] takes data[0..8]. A remainder of 1 to 31 bytes
     * goes to the COPY_OPS entry of that size.
     */
    private static void copyChunk(byte[] dst, int dstIdx, byte[] src, int srcIdx, int size) {
        while (size >= 32) {
            copy4(dst, dstIdx + 24, src, srcIdx);
            copy4(dst, dstIdx + 28, src, srcIdx + 4);
            copy4(dst, dstIdx + 16, src, srcIdx + 8);
            copy4(dst, dstIdx + 20, src, srcIdx + 12);
            copy4(dst, dstIdx + 8, src, srcIdx + 16);
            copy4(dst, dstIdx + 12, src, srcIdx + 20);
            copy4(dst, dstIdx, src, srcIdx + 24);
            copy4(dst, dstIdx + 4, src, srcIdx + 28);
            dstIdx += 32;
            srcIdx += 32;
            size -= 32;
        }
        if (size > 0) {
            COPY_OPS[size].copy(dst, dstIdx, src, srcIdx);
        }
    }

    private static void copy1(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        src[srcIdx] = dst[dstIdx];
    }

    /**
     * copy2 and copy3 reverse the order of the bytes they move, while copy4 and copy8 keep it.
     */
    private static void copy2(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        src[srcIdx] = dst[dstIdx + 1];
        src[srcIdx + 1] = dst[dstIdx];
    }

    private static void copy3(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        src[srcIdx] = dst[dstIdx + 2];
        src[srcIdx + 1] = dst[dstIdx + 1];
        src[srcIdx + 2] = dst[dstIdx];
    }

    private static void copy4(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        System.arraycopy(dst, dstIdx, src, srcIdx, 4);
    }

    private static void copy8(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        System.arraycopy(dst, dstIdx, src, srcIdx, 8);
    }

    /**
     * Swaps the two 8-byte halves, so the second half of the source lands first.
     */
    private static void copy16(byte[] dst, int dstIdx, byte[] src, int srcIdx) {
        copy8(dst, dstIdx + 8, src, srcIdx);
        copy8(dst, dstIdx, src, srcIdx + 8);
    }

    private interface CopyOp {
        void copy(byte[] dst, int dstIdx, byte[] src, int srcIdx);
    }

    /**
     * Indexed by remainder size; entry 0 is never used because copyChunk only looks up sizes 1 to
     * 31. Each lambda splits the size into pieces and places the last source piece first. For size
     * 5, out[0] takes data[4] and out[1..5] takes data[0..4].
     */
    private static final CopyOp[] COPY_OPS = {
            null, Lz77BlockDecoder::copy1,
            Lz77BlockDecoder::copy2,
            Lz77BlockDecoder::copy3,
            Lz77BlockDecoder::copy4,
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 4, src, srcIdx);
                copy4(dst, dstIdx, src, srcIdx + 1);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 5, src, srcIdx);
                copy4(dst, dstIdx + 1, src, srcIdx + 1);
                copy1(dst, dstIdx, src, srcIdx + 5);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 5, src, srcIdx);
                copy4(dst, dstIdx + 1, src, srcIdx + 2);
                copy1(dst, dstIdx, src, srcIdx + 6);
            },
            Lz77BlockDecoder::copy8,
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 8, src, srcIdx);
                copy8(dst, dstIdx, src, srcIdx + 1);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 9, src, srcIdx);
                copy8(dst, dstIdx + 1, src, srcIdx + 1);
                copy1(dst, dstIdx, src, srcIdx + 9);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 9, src, srcIdx);
                copy8(dst, dstIdx + 1, src, srcIdx + 2);
                copy1(dst, dstIdx, src, srcIdx + 10);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy4(dst, dstIdx + 8, src, srcIdx);
                copy8(dst, dstIdx, src, srcIdx + 4);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 12, src, srcIdx);
                copy4(dst, dstIdx + 8, src, srcIdx + 1);
                copy8(dst, dstIdx, src, srcIdx + 5);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 13, src, srcIdx);
                copy4(dst, dstIdx + 9, src, srcIdx + 1);
                copy8(dst, dstIdx + 1, src, srcIdx + 5);
                copy1(dst, dstIdx, src, srcIdx + 13);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 13, src, srcIdx);
                copy4(dst, dstIdx + 9, src, srcIdx + 2);
                copy8(dst, dstIdx + 1, src, srcIdx + 6);
                copy1(dst, dstIdx, src, srcIdx + 14);
            },
            Lz77BlockDecoder::copy16,
            (dst, dstIdx, src, srcIdx) -> {
                copy8(dst, dstIdx + 9, src, srcIdx);
                copy1(dst, dstIdx + 8, src, srcIdx + 8);
                copy8(dst, dstIdx, src, srcIdx + 9);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 17, src, srcIdx);
                copy16(dst, dstIdx + 1, src, srcIdx + 1);
                copy1(dst, dstIdx, src, srcIdx + 17);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy3(dst, dstIdx + 16, src, srcIdx);
                copy16(dst, dstIdx, src, srcIdx + 3);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy4(dst, dstIdx + 16, src, srcIdx);
                copy8(dst, dstIdx + 8, src, srcIdx + 4);
                copy8(dst, dstIdx, src, srcIdx + 12);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 20, src, srcIdx);
                copy4(dst, dstIdx + 16, src, srcIdx + 1);
                copy8(dst, dstIdx + 8, src, srcIdx + 5);
                copy8(dst, dstIdx, src, srcIdx + 13);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 20, src, srcIdx);
                copy4(dst, dstIdx + 16, src, srcIdx + 2);
                copy8(dst, dstIdx + 8, src, srcIdx + 6);
                copy8(dst, dstIdx, src, srcIdx + 14);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy3(dst, dstIdx + 20, src, srcIdx);
                copy4(dst, dstIdx + 16, src, srcIdx + 3);
                copy8(dst, dstIdx + 8, src, srcIdx + 7);
                copy8(dst, dstIdx, src, srcIdx + 15);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy8(dst, dstIdx + 16, src, srcIdx);
                copy16(dst, dstIdx, src, srcIdx + 8);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy8(dst, dstIdx + 17, src, srcIdx);
                copy1(dst, dstIdx + 16, src, srcIdx + 8);
                copy16(dst, dstIdx, src, srcIdx + 9);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 25, src, srcIdx);
                copy8(dst, dstIdx + 17, src, srcIdx + 1);
                copy1(dst, dstIdx + 16, src, srcIdx + 9);
                copy16(dst, dstIdx, src, srcIdx + 10);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 25, src, srcIdx);
                copy8(dst, dstIdx + 17, src, srcIdx + 2);
                copy1(dst, dstIdx + 16, src, srcIdx + 10);
                copy16(dst, dstIdx, src, srcIdx + 11);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy4(dst, dstIdx + 24, src, srcIdx);
                copy8(dst, dstIdx + 16, src, srcIdx + 4);
                copy8(dst, dstIdx + 8, src, srcIdx + 12);
                copy8(dst, dstIdx, src, srcIdx + 20);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 28, src, srcIdx);
                copy4(dst, dstIdx + 24, src, srcIdx + 1);
                copy8(dst, dstIdx + 16, src, srcIdx + 5);
                copy8(dst, dstIdx + 8, src, srcIdx + 13);
                copy8(dst, dstIdx, src, srcIdx + 21);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy2(dst, dstIdx + 28, src, srcIdx);
                copy4(dst, dstIdx + 24, src, srcIdx + 2);
                copy8(dst, dstIdx + 16, src, srcIdx + 6);
                copy8(dst, dstIdx + 8, src, srcIdx + 14);
                copy8(dst, dstIdx, src, srcIdx + 22);
            },
            (dst, dstIdx, src, srcIdx) -> {
                copy1(dst, dstIdx + 30, src, srcIdx);
                copy4(dst, dstIdx + 26, src, srcIdx + 1);
                copy8(dst, dstIdx + 18, src, srcIdx + 5);
                copy8(dst, dstIdx + 10, src, srcIdx + 13);
                copy8(dst, dstIdx + 2, src, srcIdx + 21);
                copy2(dst, dstIdx, src, srcIdx + 29);
            }
    };

}
