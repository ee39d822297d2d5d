/*
 * Adapts a three-argument function into a one-argument function over a Triple, so it can be
 * chained like any other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableTriFunction<R, P1, P2, P3> extends ComposableFunction<R, Triple<? extends P1, ? extends P2, ? extends P3>> {

    R apply(P1 arg1, P2 arg2, P3 arg3);

    default R applyTuple(Triple<? extends P1, ? extends P2, ? extends P3> args) {
        return args.applyTo(this);
    }

    /**
     * Overrides the inherited chain so that composing keeps three separate parameters; after
     * receives this function's result.
     */
    default <T> ComposableTriFunction<T, P1, P2, P3> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3) -> after.apply(apply(arg1, arg2, arg3));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    @Override
    default R apply(Triple<? extends P1, ? extends P2, ? extends P3> args) {
        return applyTuple(args);
    }
}
