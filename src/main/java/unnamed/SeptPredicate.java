package unnamed;

/**
 * A test of seven arguments; also a test of the Septuple holding them.
 */
@FunctionalInterface
public interface SeptPredicate<P1, P2, P3, P4, P5, P6, P7> extends ChainablePredicate<Septuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7>> {
    /** The method to implement: tests the seven arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Septuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7> args) {
        // Hands this predicate to the tuple, which applies it to its elements.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default SeptPredicate<P1, P2, P3, P4, P5, P6, P7> negated() {
        // The lambda calls this predicate's seven-argument test, so the negation is still a
        // SeptPredicate and can be negated or tested with a tuple again.
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7) -> !test(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
