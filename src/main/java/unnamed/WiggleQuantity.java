package unnamed;

/**
 * How strongly the edges of a visual style wiggle; the code is the ordinal.
 */
public enum WiggleQuantity {
    Low,
    Medium,
    High;

    /**
     * values() copies the array on each call, so it is made only once.
     */
    private static final WiggleQuantity[] VALUES = values();

    /**
     * Returns the quantity with the code, or the fallback for other codes.
     */
    public static WiggleQuantity fromCode(final int code, final WiggleQuantity fallback) {
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
