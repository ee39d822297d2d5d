package unnamed;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * A {@link Predicate} whose combinations stay chainable and let constant tests take shortcuts.
 *
 * @param <T> the type of the tested value
 */
@FunctionalInterface
public interface ChainablePredicate<T> extends Predicate<T> {
    /** Returns the test that holds where this one and the other hold; the other is only asked if this one holds. */
    default ChainablePredicate<T> chainAnd(Predicate<? super T> after) {
        Objects.requireNonNull(after);
        // && short-circuits, so after is never called when this test fails.
        return t -> test(t) && after.test(t);
    }

    /** Returns the test that holds where this one or the other holds; the other is only asked if this one fails. */
    default ChainablePredicate<T> chainOr(Predicate<? super T> after) {
        Objects.requireNonNull(after);
        // || short-circuits, so after is called only when this test fails.
        return t -> test(t) || after.test(t);
    }

    /** Returns the test that holds where this one does not. */
    default ChainablePredicate<T> negated() {
        // Predicate.negate still returns a plain Predicate. This method keeps the result
        // chainable.
        return t -> !test(t);
    }

    /** Returns the test as a chainable one. */
    @SuppressWarnings("unchecked")
    static <T> ChainablePredicate<T> of(Predicate<? super T> predicate) {
        // A test that is already chainable is returned itself rather than wrapped.
        if (predicate instanceof ChainablePredicate) return (ChainablePredicate<T>) predicate;
        return predicate::test;
    }

    /** Returns the test that always holds. */
    @SuppressWarnings("unchecked")
    static <T> ChainablePredicate<T> alwaysTrue() {
        // Every call returns the same shared instance from Predicates, cast to the requested type.
        // So results can be compared by identity.
        return (ChainablePredicate<T>) Predicates.alwaysTrue;
    }

    /** Returns the test that never holds. */
    @SuppressWarnings("unchecked")
    static <T> ChainablePredicate<T> alwaysFalse() {
        return (ChainablePredicate<T>) Predicates.alwaysFalse;
    }

    /** Returns the test that always holds. */
    static <T> ChainablePredicate<T> always() {
        // always, all, acceptAll, defaultFilter and defaultTokens are aliases of alwaysTrue and
        // return the same instance.
        return alwaysTrue();
    }

    /** Returns the test that always holds. */
    static <T> ChainablePredicate<T> all() {
        return alwaysTrue();
    }

    /** Returns the test that always holds. */
    static <T> ChainablePredicate<T> acceptAll() {
        return alwaysTrue();
    }

    /** Returns the default filter, which accepts everything. */
    static <T> ChainablePredicate<T> defaultFilter() {
        return alwaysTrue();
    }

    /** Returns the filter of the default tokens, which accepts every token. */
    static <T> ChainablePredicate<T> defaultTokens() {
        return alwaysTrue();
    }

    /** Returns the filter of the extra tokens, which accepts none. */
    static <T> ChainablePredicate<T> extraTokens() {
        // extraTokens is the only alias of alwaysFalse.
        return alwaysFalse();
    }
}
