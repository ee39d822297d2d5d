/*
 * Checks combining predicates with and, or and negation, the shortcut of a constant-true
 * predicate, and fixing one argument of a two-argument predicate.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChainablePredicateTest {
    @Test
    void chainsAndNegates() {
        final ChainablePredicate<Integer> positive = i -> i > 0;
        // The chained predicate accepts only numbers that are both positive and even.
        final ChainablePredicate<Integer> even = positive.chainAnd(i -> i % 2 == 0);
        assertTrue(even.test(4));
        assertFalse(even.test(3));
        // 3 fails the chain, so its negation accepts it.
        assertTrue(even.negated().test(3));
    }

    @Test
    void constantTrueShortcutsOr() {
        final ChainablePredicate<Object> always = ChainablePredicate.alwaysTrue();
        // Or with a constant true is still true, so the same instance comes back.
        assertSame(always, always.chainOr(o -> false));
    }

    @Test
    void bindingFixesOneArgument() {
        final ChainableBiPredicate<Integer, Integer> less = (a, b) -> a < b;
        // bindSecond(5) tests 3 < 5, which holds; bindFirst(5) tests 5 < 3, which does not.
        assertTrue(less.bindSecond(5).test(3));
        assertFalse(less.bindFirst(5).test(3));
        // The pair is tested as its two parts in order, 1 < 2.
        assertTrue(less.test(new OrderedPair<>(1, 2)));
    }
}
