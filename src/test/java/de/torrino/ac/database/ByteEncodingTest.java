/*
 * Checks code page lookup by name, including its fallback, and decoding bytes through the charset
 * of a code page.
 */
package de.torrino.ac.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ByteEncodingTest {
    @Test
    void findsCodePageIgnoringCase() {
        // The lookup trims the padded name and ignores its case.
        assertSame(ByteEncoding.DEFAULT, ByteEncoding.byCodePageName(" ansi_1252 ", ByteEncoding.FALLBACK));
    }

    @Test
    void unknownNameGivesFallback() {
        assertSame(ByteEncoding.FALLBACK, ByteEncoding.byCodePageName("ANSI_9999", ByteEncoding.FALLBACK));
        // A null name gets the fallback instead of throwing.
        assertSame(ByteEncoding.UNKNOWN, ByteEncoding.byCodePageName(null, ByteEncoding.UNKNOWN));
    }

    @Test
    void decodesWithCharsetOfCodePage() {
        final byte[] euro = {(byte) 0x80};
        // In the windows-1252 charset byte 0x80 is the euro sign, so one byte decodes to that one
        // character.
        assertEquals("\u20ac", ByteEncoding.DEFAULT.getDecoder().decode(euro, 0, 1));
    }

    @Test
    void unsupportedCodePageDecodesToMarker() {
        // A code page without a usable charset decodes to the UNSUPPORTED marker instead of
        // failing.
        assertEquals(ByteEncoding.UNSUPPORTED, ByteEncoding.UNKNOWN.getDecoder().decode(new byte[]{65}, 0, 1));
    }
}
