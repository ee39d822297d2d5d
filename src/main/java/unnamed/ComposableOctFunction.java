/*
 * Lets an eight-argument function also act as a one-argument function over an Oct tuple, so it
 * composes like any other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableOctFunction<R, P1, P2, P3, P4, P5, P6, P7, P8> extends ComposableFunction<R, Oct<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7, P8 arg8);

    default R applyTuple(Oct<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8> args) {
        return args.applyTo(this);
    }

    /**
     * The lambda implements the abstract eight-argument apply, so the result keeps that shape and
     * feeds its value to after.
     */
    default <T> ComposableOctFunction<T, P1, P2, P3, P4, P5, P6, P7, P8> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) -> after.apply(apply(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
    }

    /**
     * Routes the raw andThen to chain, so callers of the standard method also get an
     * eight-argument function back.
     */
    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    @Override
    default R apply(Oct<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8> args) {
        return applyTuple(args);
    }
}
