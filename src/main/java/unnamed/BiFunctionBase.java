package unnamed;

/**
 * A function of two arguments; the primitive variants extend it raw and unbox the arguments.
 *
 * @param <R> the type of the result
 * @param <T> the type of the first argument
 * @param <U> the type of the second argument
 */
@FunctionalInterface
public interface BiFunctionBase<R, T, U> {
    /** Returns the result for the two arguments. */
    R apply(T t, U u);
}
