/*
 * Checks numeric version comparison, byte order mark handling in text streams, and code point
 * iteration over a surrogate pair.
 */
package de.torrino.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest {

    @Test
    void comparesVersionNumbersNumerically() {
        // The parts compare as numbers, so 10 beats 9, whereas a text comparison would put "3.10"
        // first.
        assertTrue(new UpdateChecker.VersionNumber("3.10.1").compareTo(new UpdateChecker.VersionNumber("3.9.12")) > 0);
        // A missing trailing part compares equal to zero.
        assertEquals(0, new UpdateChecker.VersionNumber("2.0").compareTo(new UpdateChecker.VersionNumber("2.0.0")));
    }

    @Test
    void textStreamsSkipTheByteOrderMark() throws IOException {
        // The three leading bytes are the UTF-8 byte order mark, which must not appear in the
        // text.
        byte[] utf8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i'};
        assertEquals("hi", TextStreams.readText(new ByteArrayInputStream(utf8)));
        ByteArrayInputStream plain = new ByteArrayInputStream(new byte[]{'h'});
        // Without a mark the read returns null and must leave the stream where it was, so 'h' is
        // still the next byte.
        assertEquals(null, ByteOrderMark.read(plain));
        assertEquals('h', plain.read());
    }

    @Test
    void iteratesOverCodePoints() {
        // The surrogate pair between 'a' and 'b' must come out as the single code point 0x1F600.
        CodePointIterator it = new CodePointIterator("a\uD83D\uDE00b");
        assertEquals('a', it.first());
        assertEquals(0x1F600, it.next());
        assertEquals('b', it.next());
        assertEquals(CodePointIterator.DONE, it.next());
    }
}
