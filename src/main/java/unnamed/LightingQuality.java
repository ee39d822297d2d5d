package unnamed;

/**
 * How finely the faces of a visual style are lit (group 72 of VISUALSTYLE); the code is the ordinal.
 */
public enum LightingQuality {
    None,
    PerFace,
    PerVertex;

    private static final LightingQuality[] VALUES = values();

    /**
     * Returns the value with the code, or the fallback for other codes.
     */
    public static LightingQuality fromCode(final int code, final LightingQuality fallback) {
        // Negative codes and codes of 3 or more get the fallback, which may be null.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
