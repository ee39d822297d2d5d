package unnamed;

/**
 * An object whose value can be resolved.
 *
 * @param <T> The value type
 */
public interface Resolvable<T> {
    /**
     * Resolves the underlying value of this object.
     *
     * @return The underlying value
     */
    T resolve();

    /**
     * If {@code resolvable} is not {@code null} it is resolved. If it is {@code null}, {@code null} is returned.
     *
     * @param resolvable The resolvable object to resolve or {@code null}
     * @param <U> The resolvable object type
     * @return The result of {@code resolvable.resolve()}, or {@code null} if {@code resolvable} is {@code null}
     */
    static <U extends Resolvable<? extends U>> U resolveOrNull(U resolvable) {
        //noinspection unchecked
        return (U) (resolvable != null ? resolvable.resolve() : null);
    }
}
