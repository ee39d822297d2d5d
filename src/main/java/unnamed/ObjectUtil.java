package unnamed;

/**
 * Helpers for values that may be null.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    /** Returns the value, or the fallback if the value is null. */
    public static <T> T or(T value, T fallback) {
        // A null fallback is returned as is, so the result can still be null.
        return value != null ? value : fallback;
    }
}
