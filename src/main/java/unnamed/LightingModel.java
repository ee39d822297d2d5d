package unnamed;

/**
 * How the faces of a visual style are lit (group 71 of VISUALSTYLE); the code is the ordinal.
 */
public enum LightingModel {
    Invisible,
    Constant,
    Phong,
    Gooch;

    private static final LightingModel[] VALUES = values();

    /**
     * Returns the value with the code, or the fallback for other codes.
     */
    public static LightingModel fromCode(final int code, final LightingModel fallback) {
        // Negative codes and codes of 4 or more get the fallback, which may be null.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
