/*
 * Adapts a four-argument function into a one-argument function over a Quadruple, so it can be
 * chained, called with a tuple or partially applied.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableQuadFunction<R, P1, P2, P3, P4> extends ComposableFunction<R, Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4);

    default R applyTuple(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> args) {
        return args.applyTo(this);
    }

    /**
     * Fixes the first argument and returns a function of the remaining three; for example,
     * curry(a).apply(b, c, d) equals apply(a, b, c, d).
     */
    default ComposableTriFunction<R, P2, P3, P4> curry(P1 arg1) {
        return (arg2, arg3, arg4) -> apply(arg1, arg2, arg3, arg4);
    }

    default <T> ComposableQuadFunction<T, P1, P2, P3, P4> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4) -> after.apply(apply(arg1, arg2, arg3, arg4));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    /**
     * Tuple form of the call, sent through applyTuple.
     */
    @Override
    default R apply(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> args) {
        return applyTuple(args);
    }
}
