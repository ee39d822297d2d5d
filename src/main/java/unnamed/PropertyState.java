package unnamed;

/**
 * Whether a visual style property is inherited or set by the style itself (group 176); the code is the ordinal.
 */
public enum PropertyState {
    Inherited,
    Set;

    /**
     * values() copies the array on each call, so it is cached once.
     */
    private static final PropertyState[] VALUES = values();

    /**
     * Returns the state with the code, or the fallback for other codes.
     */
    public static PropertyState fromCode(final int code, final PropertyState fallback) {
        // Out-of-range codes give the fallback; the constant order fixes the codes.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
