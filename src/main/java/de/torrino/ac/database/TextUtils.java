package de.torrino.ac.database;

import de.torrino.ac.fonts.FontTypes;

/**
 * Helpers for texts stored in drawings.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /**
     * Replaces the escapes of a stored text by the characters they stand for: {@code \U+XXXX} is a Unicode
     * character, {@code \M+nXXXX} a double-byte character in the drawing's code page. Escapes that are cut short
     * are kept as they are; null stays null.
     *
     * @param codePage the code page of the drawing
     * @param text     the stored text
     * @return the decoded text
     */
    public static String decodeText(final ByteEncoding codePage, final String text) {
        // Texts without a backslash cannot hold an escape and are returned as they are, with no
        // copy made.
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            // A \U+ escape is exactly seven characters long: the marker plus four hex digits.
            if (c == '\\' && text.startsWith("\\U+", i) && isHex(text, i + 3, 4)) {
                sb.append((char) Integer.parseInt(text.substring(i + 3, i + 7), 16));
                i += 7;
            } else if (c == '\\' && text.startsWith("\\M+", i) && i + 8 <= text.length() && isHex(text, i + 4, 4)) {
                // The character right after "M+" is skipped unread; only the four hex digits from
                // i + 4 form the code.
                final int code = Integer.parseInt(text.substring(i + 4, i + 8), 16);
                // The high byte comes first, so code 0x1234 gives the bytes 0x12 and 0x34.
                final byte[] bytes = {(byte) (code >> 8), (byte) code};
                final FontTypes.FontEncoding decoder = codePage != null ? codePage.getDecoder() : null;
                // Without a code page decoder, the two bytes are kept together as one UTF-16 char.
                sb.append(decoder != null ? decoder.decode(bytes, 0, 2) : String.valueOf((char) code));
                i += 8;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * This is false when fewer than count characters remain, so a cut-short escape is copied
     * literally.
     */
    private static boolean isHex(final String text, final int start, final int count) {
        if (start + count > text.length()) {
            return false;
        }
        for (int i = start; i < start + count; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
