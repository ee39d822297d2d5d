package unnamed;

/**
 * A tuple of nine elements.
 */
public interface Nona<T1, T2, T3, T4, T5, T6, T7, T8, T9> {
    /** Returns the first element. */
    T1 first();

    /** Returns the second element. */
    T2 second();

    /** Returns the third element. */
    T3 third();

    /** Returns the fourth element. */
    T4 fourth();

    /** Returns the fifth element. */
    T5 fifth();

    /** Returns the sixth element. */
    T6 sixth();

    /** Returns the seventh element. */
    T7 seventh();

    /** Returns the eighth element. */
    T8 eighth();

    /** Returns the ninth element. */
    T9 ninth();

    /** Calls the function with the elements and returns its result. */
    default <T> T applyTo(ComposableNonaFunction<T, ? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7, ? super T8, ? super T9> func) {
        // Each element is read once, first to ninth, and passed in that order.
        return func.apply(first(), second(), third(), fourth(), fifth(), sixth(), seventh(), eighth(), ninth());
    }

    /** Calls the action with the elements. */
    default void accept(Action9<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7, ? super T8, ? super T9> func) {
        // Same as applyTo, but the action returns no result.
        func.apply(first(), second(), third(), fourth(), fifth(), sixth(), seventh(), eighth(), ninth());
    }

    /** Tests the elements. */
    default boolean test(NonaPredicate<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7, ? super T8, ? super T9> predicate) {
        // NonaPredicate.test(Nona) calls back into this method. An implementation of this method
        // that called the predicate's tuple form would recurse without end.
        return predicate.test(first(), second(), third(), fourth(), fifth(), sixth(), seventh(), eighth(), ninth());
    }
}
