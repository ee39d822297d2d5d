package unnamed;

/**
 * A tuple of two elements, used as the single argument of two-argument functions and actions.
 *
 * @param <T1> the type of the first element
 * @param <T2> the type of the second element
 */
public interface Tuple2<T1, T2> extends PairLike<T1, T2> {
    /** Calls the action with the two elements. */
    default void accept(Action2<? super T1, ? super T2> action) {
        // The first element is always passed first and the second element second.
        action.accept(first(), second());
    }
}
