/*
 * Checks that TextUtils.decodeText replaces "\U+" escapes that are followed by four hex digits
 * with the character of that code, and leaves other text as it is.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TextUtilsTest {

    @Test
    void decodesUnicodeEscapes() {
        assertEquals("A\u00e9B", TextUtils.decodeText(ByteEncoding.DEFAULT, "A\\U+00E9B"));
        assertEquals("\u20ac", TextUtils.decodeText(ByteEncoding.DEFAULT, "\\U+20AC"));
    }

    @Test
    void keepsTextWithoutOrWithBrokenEscapes() {
        assertEquals("plain", TextUtils.decodeText(ByteEncoding.DEFAULT, "plain"));
        // Only two hex digits follow "\U+", so the escape stays literal.
        assertEquals("\\U+12", TextUtils.decodeText(ByteEncoding.DEFAULT, "\\U+12"));
        // The paragraph code "\P" is not touched here; MTEXT layout handles it.
        assertEquals("a\\Pb", TextUtils.decodeText(ByteEncoding.DEFAULT, "a\\Pb"));
        // A null input gives null, not an empty string.
        assertNull(TextUtils.decodeText(ByteEncoding.DEFAULT, null));
    }
}
