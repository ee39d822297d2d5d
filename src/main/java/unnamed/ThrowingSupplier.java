package unnamed;

/**
 * A function which takes no arguments and returns a result.
 *
 * @param <R> The type of the result that this {@link ThrowingSupplier} produces.
 * @param <E> The exception type parameter.
 *
 * @see ThrowingFunction
 */
@SuppressWarnings("unused")
@FunctionalInterface
public interface ThrowingSupplier<R, E extends Exception> {

    /**
     * Gets the result.
     *
     * @return the result.
     */
    R apply();
}
