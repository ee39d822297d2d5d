package unnamed;

/**
 * A test of six arguments; also a test of the Sextuple holding them.
 */
@FunctionalInterface
public interface HexPredicate<P1, P2, P3, P4, P5, P6> extends ChainablePredicate<Sextuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6>> {
    /** The method to implement: tests the six arguments. */
    boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6);

    /** Tests the elements of the tuple. */
    @Override
    default boolean test(Sextuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6> args) {
        // The tuple calls back with its six elements. negated keeps the six-argument form, so the
        // result can still test a tuple.
        return args.test(this);
    }

    /** Returns the test that holds where this one does not. */
    @Override
    default HexPredicate<P1, P2, P3, P4, P5, P6> negated() {
        return (arg1, arg2, arg3, arg4, arg5, arg6) -> !test(arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
