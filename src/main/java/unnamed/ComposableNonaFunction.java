/*
 * Adapts a nine-argument function into a one-argument function over a Nona tuple, so it can be
 * chained like any other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableNonaFunction<R, P1, P2, P3, P4, P5, P6, P7, P8, P9> extends ComposableFunction<R, Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7, P8 arg8, P9 arg9);

    /**
     * Delegates to the tuple's applyTo and passes this function along; the one-argument apply
     * below is routed here.
     */
    default R applyTuple(Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9> args) {
        return args.applyTo(this);
    }

    /**
     * Overrides the inherited chain with a nine-argument result, so a composed function can still
     * be called with separate arguments.
     */
    default <T> ComposableNonaFunction<T, P1, P2, P3, P4, P5, P6, P7, P8, P9> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) -> after.apply(apply(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    @Override
    default R apply(Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9> args) {
        return applyTuple(args);
    }
}
