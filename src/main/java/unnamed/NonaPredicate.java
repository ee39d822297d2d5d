package unnamed;

/**
 * A test of nine arguments; also a test of the Nona holding them.
 */
@FunctionalInterface
public interface NonaPredicate<P1, P2, P3, P4, P5, P6, P7, P8, P9> extends ChainablePredicate<Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9>> {
    /** The method to implement: tests the nine arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7, P8 arg8, P9 arg9);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9> args) {
        // Hands the tuple to Nona.test, which unpacks the elements and calls the nine-argument
        // test.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default NonaPredicate<P1, P2, P3, P4, P5, P6, P7, P8, P9> negated() {
        // Returned as a NonaPredicate, so the negation still accepts nine separate arguments.
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) -> !test(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }
}
