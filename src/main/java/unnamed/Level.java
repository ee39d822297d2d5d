/*
 * Four ordered levels; fromCode looks a code up in the cached values() array, passing the given
 * default.
 */
package unnamed;

/** Level */
public enum Level {
    None,
    Low,
    Medium,
    High;

    private static final Level[] levels;

    static {
        levels = values();
    }

    public static Level fromCode(int code, Level defaultLevel) {
        return ElementAccess.getOrDefault(levels, code, defaultLevel);
    }
}
