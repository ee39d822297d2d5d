package unnamed;

import java.util.Objects;
import java.util.function.BiPredicate;

/**
 * A {@link BiPredicate} whose combinations stay chainable; also a test of pairs, and one argument
 * can be bound to get a one-argument test.
 *
 * @param <T> the type of the first argument
 * @param <U> the type of the second argument
 */
@FunctionalInterface
public interface ChainableBiPredicate<T, U> extends BiPredicate<T, U>, ChainablePredicate<OrderedPair<? extends T, ? extends U>> {
    /** Tests the parts of the pair. */
    @Override
    default boolean test(OrderedPair<? extends T, ? extends U> pair) {
        // Both parts of the pair go to the two-argument test. A null pair throws
        // NullPointerException.
        return test(pair.first, pair.second);
    }

    /** Returns the test that holds where this one and the other hold; the other is only asked if this one holds. */
    default ChainableBiPredicate<T, U> chainAnd(BiPredicate<? super T, ? super U> after) {
        Objects.requireNonNull(after);
        // A null partner fails here, when the tests are combined, rather than at the first test.
        // Short-circuit: after is never called when this test fails.
        return (t, u) -> test(t, u) && after.test(t, u);
    }

    /** Returns the test that holds where this one or the other holds; the other is only asked if this one fails. */
    default ChainableBiPredicate<T, U> chainOr(BiPredicate<? super T, ? super U> after) {
        Objects.requireNonNull(after);
        return (t, u) -> test(t, u) || after.test(t, u);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default ChainableBiPredicate<T, U> negate() {
        return (t, u) -> !test(t, u);
    }

    /** Returns the one-argument test with the first argument fixed. */
    default ChainablePredicate<U> bindFirst(T first) {
        // The bound value is kept by reference and used on every call.
        return u -> test(first, u);
    }

    /** Returns the one-argument test with the second argument fixed. */
    default ChainablePredicate<T> bindSecond(U second) {
        return t -> test(t, second);
    }

    /** Returns the one-argument test with the second argument fixed. */
    default ChainablePredicate<T> bind(U second) {
        // This binds the second argument, the same as bindSecond, not the first.
        return bindSecond(second);
    }

    /** Returns the test as a chainable one. */
    @SuppressWarnings("unchecked")
    static <T, U> ChainableBiPredicate<T, U> of(BiPredicate<? super T, ? super U> predicate) {
        // A test that is already chainable is returned itself, so repeated calls never stack
        // wrappers.
        if (predicate instanceof ChainableBiPredicate) return (ChainableBiPredicate<T, U>) predicate;
        return predicate::test;
    }
}
