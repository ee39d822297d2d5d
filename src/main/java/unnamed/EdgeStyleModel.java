package unnamed;

/**
 * Which edges a visual style shows (group 74 of VISUALSTYLE); the code is the ordinal.
 */
public enum EdgeStyleModel {
    NoEdges,
    Isolines,
    FacetEdges;

    private static final EdgeStyleModel[] VALUES = values();

    /**
     * Returns the value with the code, or the fallback for other codes.
     */
    public static EdgeStyleModel fromCode(final int code, final EdgeStyleModel fallback) {
        // Negative codes and codes of 3 or more give the fallback; code 2 gives FacetEdges.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
