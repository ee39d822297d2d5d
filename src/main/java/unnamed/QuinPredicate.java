package unnamed;

/**
 * A test of five arguments; also a test of the Quintuple holding them.
 */
@FunctionalInterface
public interface QuinPredicate<P1, P2, P3, P4, P5> extends ChainablePredicate<Quintuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5>> {
    /** The method to implement: tests the five arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Quintuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5> args) {
        // The tuple calls back the five-argument test, so implementing that one method covers both
        // forms.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default QuinPredicate<P1, P2, P3, P4, P5> negated() {
        // Built on the five-argument test, so the tuple form of the result is negated as well.
        return (arg1, arg2, arg3, arg4, arg5) -> !test(arg1, arg2, arg3, arg4, arg5);
    }
}
