package unnamed;

/**
 * Small helpers for collections.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Returns the first element, or the fallback when there is none.
     */
    public static <T> T firstOrDefault(Iterable<? extends T> elements, T fallback) {
        // The loop returns on the first element. A null first element is returned as is, not the
        // fallback.
        for (final T element : elements) {
            return element;
        }
        return fallback;
    }
}
