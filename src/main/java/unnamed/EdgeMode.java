/*
 * Edge display modes; fromCode looks a code up in a cached values() array through
 * ElementAccess.getOrDefault, passing the given default.
 */
package unnamed;

/** Edge Mode */
public enum EdgeMode {
    NoEdges,
    IsoLines,
    FacetEdges;

    private static final EdgeMode[] levels;

    static {
        levels = values();
    }

    public static EdgeMode fromCode(int code, EdgeMode defaultLevel) {
        return ElementAccess.getOrDefault(levels, code, defaultLevel);
    }
}
