package unnamed;

/**
 * A test of eight arguments; also a test of the Oct holding them.
 */
@FunctionalInterface
public interface OctPredicate<P1, P2, P3, P4, P5, P6, P7, P8> extends ChainablePredicate<Oct<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8>> {
    /** The method to implement: tests the eight arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7, P8 arg8);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Oct<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8> args) {
        // Unpacks the tuple through Oct.test, which calls back the eight-argument test with the
        // elements.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default OctPredicate<P1, P2, P3, P4, P5, P6, P7, P8> negated() {
        // The returned test calls this one on every call and keeps no result, so it stays in step
        // with this test.
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) -> !test(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
