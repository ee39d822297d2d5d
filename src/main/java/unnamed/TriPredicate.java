package unnamed;

/**
 * A test of three arguments; also a test of the Triple holding them.
 */
@FunctionalInterface
public interface TriPredicate<P1, P2, P3> extends ChainablePredicate<Triple<? extends P1, ? extends P2, ? extends P3>> {
    /** The method to implement: tests the three arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Triple<? extends P1, ? extends P2, ? extends P3> args) {
        // The triple decides how its elements reach the three-argument test.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default TriPredicate<P1, P2, P3> negated() {
        // The negation calls this test each time rather than storing a result.
        return (arg1, arg2, arg3) -> !test(arg1, arg2, arg3);
    }
}
