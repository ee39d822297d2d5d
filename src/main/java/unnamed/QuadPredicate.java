package unnamed;

/**
 * A test of four arguments; also a test of the Quadruple holding them.
 */
@FunctionalInterface
public interface QuadPredicate<P1, P2, P3, P4> extends ChainablePredicate<Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4>> {
    /** The method to implement: tests the four arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> args) {
        // The tuple calls back the four-argument test, so implementing that one method covers both
        // forms.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default QuadPredicate<P1, P2, P3, P4> negated() {
        // Built on the four-argument test, so the tuple form of the result is negated as well.
        return (arg1, arg2, arg3, arg4) -> !test(arg1, arg2, arg3, arg4);
    }
}
