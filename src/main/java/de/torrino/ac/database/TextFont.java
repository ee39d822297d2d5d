/*
 * An immutable font description, built either directly or from a text style's ACAD extended data.
 * In the second case a typeface string and a packed int flags word are decoded into bold, italic,
 * styled, pitch, family and charset. equals and hashCode compare all seven fields. cacheKey uses
 * only typeface, bold, italic and charset, so fonts that differ only in pitch, family or styled
 * share a key.
 */
package de.torrino.ac.database;

import java.util.Objects;

import unnamed.EedGroup;
import unnamed.Tag;

/**
 * A text font.
 */
public final class TextFont {
    public enum FontPitch {
        Default(0), Fixed(1), Variable(2);
        public final int code;
        FontPitch(int code) { this.code = code; }
    }

    public enum FontFamily {
        DontCare(0), Roman(0x10), Swiss(0x20), Modern(0x30), Script(0x40), Decorative(0x50);
        public final int code;
        FontFamily(int code) { this.code = code; }
    }

    private final String typeface;
    private final boolean bold, italic, styled;
    private final FontPitch pitch;
    private final FontFamily family;
    private final int charset;

    private TextFont(String typeface, int flags) {
        // Bold comes from bit 0x02000000, italic from 0x01000000, and styled is true when either
        // of those bits is set. Example: flags 0x02000221 give bold true, italic false, styled
        // true, pitch Fixed (low bits 1), family Swiss (0x20) and charset 2.
        this(typeface, (flags&0x02000000)!=0, (flags&0x01000000)!=0, (flags&0x03000000)!=0, pitchFromFlags(flags), familyFromFlags(flags), charsetFromFlags(flags));
    }

    public TextFont(String typeface, boolean bold, boolean italic, boolean styled, FontPitch pitch, FontFamily family, int charset) {
        this.typeface = typeface;
        this.bold = bold;
        this.italic = italic;
        this.styled = styled;
        this.pitch = pitch;
        this.family = family;
        this.charset = charset;
    }

    private static FontPitch pitchFromFlags(int flags) {
        // Only the two lowest bits choose the pitch, and the value 3 maps back to Default.
        switch (flags & 0x3) {
            case 0: return FontPitch.Default;
            case 1: return FontPitch.Fixed;   // fixed pitch
            case 2: return FontPitch.Variable;   // variable pitch
            case 3: return FontPitch.Default;
        }
        return FontPitch.Default;  // should not happen
    }

    private static FontFamily familyFromFlags(int flags) {
        // Bits 4 to 7 choose the family; the values 6 to 15 fall back to DontCare.
        switch (flags & 0xf0) {
            case 0: return FontFamily.DontCare;
            case 1<<4: return FontFamily.Roman;
            case 2<<4: return FontFamily.Swiss;
            case 3<<4: return FontFamily.Modern;
            case 4<<4: return FontFamily.Script;
            case 5<<4: return FontFamily.Decorative;
        }
        return FontFamily.DontCare;
    }

    private static int charsetFromFlags(int flags) {
        // The charset is bits 8 to 15, so for example 0x1200 gives 0x12, which is 18.
        return (flags & 0xff00) >> 8;
    }

    public String getTypeface() {
        return typeface;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public int getCharset() {
        return charset;
    }

    public boolean hasTypeface() {
        return !typeface.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextFont textFont = (TextFont) o;
        return bold == textFont.bold &&
                charset == textFont.charset &&
                italic == textFont.italic &&
                styled == textFont.styled &&
                family == textFont.family &&
                typeface.equals(textFont.typeface) &&
                pitch == textFont.pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeface, italic, bold, styled, pitch, family, charset);
    }

    /**
     * Return a cache key for this font
     *
     * @return the key
     */
    public String cacheKey() {
        // Every font without a typeface gets the same empty key. Otherwise, a bold, non-italic
        // font "Mono" with charset 0 gives "Mono|b1|i0|c0".
        if (!hasTypeface()) return "";
        else return String.format("%s|b%d|i%d|c%d", getTypeface(), isBold() ? 1 : 0, isItalic() ? 1 : 0, getCharset());
    }

    public static TextFont fromXData(TextStyleRecord style) {
        // XDATA: 1071 -> Font Flags
        EedGroup xAcad = style.findXData("ACAD");
        if (xAcad != null) {
            Tag[] data = xAcad.getCodes(false);
            // Only the exact two-tag shape is accepted, a 1000 string followed by a 1071 int.
            // Missing ACAD data or any other layout yields null, which callers must handle.
            if (data.length == 2 && data[0].getGroupCode() == 1000 && data[1].getGroupCode() == 1071) {
                return new TextFont(data[0].getValueString(), data[1].getInt());
            }
        }
        return null;
    }
}
