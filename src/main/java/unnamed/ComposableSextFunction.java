/*
 * Lets a six-argument function also take its arguments as one Sextuple, so it composes like any
 * other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableSextFunction<R, P1, P2, P3, P4, P5, P6> extends ComposableFunction<R, Sextuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6);

    default R applyTuple(Sextuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6> args) {
        return args.applyTo(this);
    }

    /**
     * The lambda implements the six-argument apply, so the composed result keeps six separate
     * parameters.
     */
    default <T> ComposableSextFunction<T, P1, P2, P3, P4, P5, P6> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4, arg5, arg6) -> after.apply(apply(arg1, arg2, arg3, arg4, arg5, arg6));
    }

    /**
     * Routes the raw andThen to chain, so the result keeps the six-argument form.
     */
    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    @Override
    default R apply(Sextuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6> args) {
        return applyTuple(args);
    }
}
