package unnamed;

/**
 * How strongly the edges of a visual style jitter (group 78 of VISUALSTYLE); the code is the ordinal.
 */
public enum JitterQuantity {
    Low,
    Medium,
    High;

    private static final JitterQuantity[] VALUES = values();

    /**
     * Returns the value with the code, or the fallback for other codes.
     */
    public static JitterQuantity fromCode(final int code, final JitterQuantity fallback) {
        // Negative codes and codes of 3 or more get the fallback, which may be null.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
