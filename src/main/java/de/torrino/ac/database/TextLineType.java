package de.torrino.ac.database;

/**
 * Type of a text line (usually they occur in texts in a single line,
 * for attribute definitions, you may have multiple lines)
 */
@SuppressWarnings({"MnemonicStyleVariableNaming"})
public enum TextLineType {
    // The values are single bits (1, 2 and 4), not ordinals. getBits and fromBits use these
    // values.
    SingleLine(1),
    MultiLine(2),
    MultiLineAttributeDefinition(4)
    ;

    private final byte bits;

    TextLineType(int bits) {
        this.bits = (byte)bits;
    }

    public byte getBits() {
        return bits;
    }

    // Only the exact values 1, 2 and 4 map to a type. Combined or other values return null.
    public static TextLineType fromBits(int bits) {
        switch (bits) {
            case 1:
                return SingleLine;
            case 2:
                return MultiLine;
            case 4:
                return MultiLineAttributeDefinition;
        }
        return null;
    }

    public static TextLineType fromBitsOrDefault(int bits, TextLineType defaultValue) {
        TextLineType rc = fromBits(bits);
        return rc != null ? rc : defaultValue;
    }

    // Declared but not used by this enum's methods.
    private final static TextLineType[] allValues = values();
}
