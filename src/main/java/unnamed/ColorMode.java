package unnamed;

/**
 * Where the face color of a visual style comes from (group 73 of VISUALSTYLE); the code is the ordinal.
 */
public enum ColorMode {
    /**
     * The declaration order is the file code (0..6). Reordering constants changes what is read.
     */
    NoColor,
    ObjectColor,
    BackgroundColor,
    CustomColor,
    MonoColor,
    Tinted,
    Desaturated;

    private static final ColorMode[] VALUES = values();

    /**
     * Returns the value with the code, or the fallback for other codes.
     */
    public static ColorMode fromCode(final int code, final ColorMode fallback) {
        // Codes outside 0..6 give the fallback.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
