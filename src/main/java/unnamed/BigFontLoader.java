/*
 * Reads a big-font SHX body into a ShxFont: a shape count, a code-range table that is only logged,
 * an index giving code, length and offset per shape, then the shape records. pos mirrors the
 * absolute file position, seeded with the header length, so each record can be matched to its
 * index entry by offset while the stream is read in order. Code 0 supplies the description and
 * metrics; other records become glyphs whose codes pass through decodeChar.
 */
package unnamed;

import de.torrino.cad.Document;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import static unnamed.ByteUtil.unsignedByte;

/**
 * Loads a big font.
 */
final class BigFontLoader extends ShxFont.ShxFormat {

    /**
     * Set after the first encoding-mismatch warning, so each loader instance warns at most once
     * however many codes fail to decode.
     */
    private boolean encodingWarned = false;

    BigFontLoader(byte[] formatIdentifier, String description, FontTypes.FontEncoding encoding) {
        super(formatIdentifier, description, encoding);
    }

    @Override
    void readBody(ShxFont font, InputStream in, Document doc, int size) throws IOException {
        font.setCharset(ShxFont.resolveCharset(font, charset));

        int pos = FileHeaders.BIGFONT_1_0.length;

        int numShapes = ShxFont.readLittleEndianShort(in);
        pos += 2;
        Debug.message("numShapes=%0", numShapes);
        int numRanges = ShxFont.readLittleEndianShort(in);
        pos += 2;
        Debug.debug("numberOfRanges=%0", numRanges);
        int[][] range = new int[numRanges][];
        for (int i = 0; i < numRanges; i++) {
            range[i] = new int[2];

            range[i][0] = ShxFont.readLittleEndianShort(in);
            range[i][1] = ShxFont.readLittleEndianShort(in);
            Debug.message("Range: %0 - %1", range[i][0], range[i][1]);
            pos += 2 * 2;

            ShxFont.reportProgress(doc, pos, size);
        }

        class BigShapeInfo {
            char code;
            int length;
            long offset;

            public BigShapeInfo(InputStream in) throws IOException {
                code = (char) ShxFont.readLittleEndianShort(in);
                length = ShxFont.readLittleEndianShort(in);
                offset = ShxFont.readLittleEndianInt(in);
            }
        }

        // Keyed by offset, so two entries with the same offset keep only the later one; minOffset
        // and maxOffset feed only the trace output.
        Map<Long, BigShapeInfo> shapeAtOffset = new HashMap<Long, BigShapeInfo>();

        long minOffset = Long.MAX_VALUE;
        long maxOffset = 0;
        while (numShapes-- > 0) {
            BigShapeInfo info = new BigShapeInfo(in);
            pos += 2 * 2 + 4;

            if (info.offset == 0) {
                continue;
            }

            if (Debug.isTracing()) {
                Debug.trace("addInfo: " + info.code + ", " + info.length + ", " + info.offset);
            }

            minOffset = Math.min(minOffset, info.offset);
            maxOffset = Math.max(maxOffset, info.offset);
            shapeAtOffset.put(info.offset, info);

            ShxFont.reportProgress(doc, pos, size);
        }

        if (Debug.isTracing()) {
            Debug.trace("pos=" + pos + "\nminOffset=" + minOffset + "\nmaxOffset=" + maxOffset);
        }

        while (!shapeAtOffset.isEmpty()) {
            // Records must follow one another without gaps, each starting exactly where the
            // previous ended (pos advances by info.length); if no entry points at pos, the rest
            // cannot be matched and reading stops.
            BigShapeInfo info = shapeAtOffset.remove((long) pos);
            if (info == null) {
                Debug.error("Bigfont format error!");
                return;
            }

            byte[] shapeCodeBuffer = ShxFont.readNullTerminatedBytes(in);
            // info.length covers the name bytes, one more byte and the shape bytes; length 10 with
            // a 3-byte name leaves 6 shape bytes, while a name longer than the record gives a
            // negative length and aborts.
            int shapeLength = info.length - shapeCodeBuffer.length - 1;
            if (shapeLength < 0) {
                Debug.error("Bigfont format error!");
                return;
            }
            byte[] shapeBuffer = new byte[shapeLength];
            ShxFont.readFully(in, shapeBuffer);

            if (info.code == 0 && info.length != 0) {
                Debug.message("Bigfont char 0: %0", ShxFont.hexDump(shapeBuffer));
                font.setDescription(shapeCodeBuffer);
                Debug.message("Bigfont description: '%0'", font.getDescription());

                // A 5-byte record sets height from byte 0, mode from byte 2 and width from byte 3;
                // 3, 4 or more than 5 bytes set above, below and mode from bytes 0 to 2; shorter
                // records set no metrics.
                if (shapeBuffer.length == 5) {
                    font.setHeight(unsignedByte(shapeBuffer[0]));
                    font.setMode(unsignedByte(shapeBuffer[2]));
                    font.setWidth(unsignedByte(shapeBuffer[3]));
                } else if (shapeBuffer.length >= 3) {
                    font.setAbove(unsignedByte(shapeBuffer[0]));
                    font.setBelow(unsignedByte(shapeBuffer[1]));
                    font.setMode(unsignedByte(shapeBuffer[2]));
                }
            } else {
                char code = decodeChar(info.code, font.getCharset());

                if (Debug.isTracing()) {
                    Debug.debug("%0 (was: %1) [ %2 ] = %3", code, info.code, ShxFont.hexDump(shapeCodeBuffer), ShxFont.hexDump(shapeBuffer));
                }
                font.addGlyph(Integer.valueOf(info.code), Integer.valueOf(code), shapeCodeBuffer, shapeBuffer);
            }

            pos += info.length;
            ShxFont.reportProgress(doc, pos, size);
        }

        int c;
        do {
            c = in.read();
            if (Debug.isTracing()) {
                Debug.trace("eof? " + Integer.toString(c, 16));
            }

        } while (c >= 0);
    }

    /**
     * Decodes the code's high and low byte with the given encoding; a single resulting char other
     * than '?' is used, while '?' or an unexpected multi-char result falls back to the raw code.
     */
    private char decodeChar(char code, FontTypes.FontEncoding encoding) {
        String codeString = FontTypes.decode(
                new byte[]{(byte) ((code >> 8)& 0xff),
                        (byte)(code & 0xff)}, encoding);
        if (codeString.length() > 1) {
            // A code below 256 decodes its zero high byte as a NUL char; if {0x00, 0x41} decodes
            // to NUL then 'A', the result is 'A'.
            if (codeString.length() == 2 && codeString.charAt(0) == 0 && (code & 0xff00) == 0) {
                // interpret \0x in the somewhat correct way (discard the first byte)
                return codeString.charAt(1);
            }
            if (! encodingWarned) {
                Debug.warn("Encoding %0 seems incorrect!", encoding);
                encodingWarned = true;
            }
            return code;
        } else {
            char c = codeString.charAt(codeString.length() - 1);
            return c != '?' ? c : code;
        }
    }

}
