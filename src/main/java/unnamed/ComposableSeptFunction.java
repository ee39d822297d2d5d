/*
 * Adapts a seven-argument function into a one-argument function over a Septuple, so it can be
 * chained like any other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableSeptFunction<R, P1, P2, P3, P4, P5, P6, P7> extends ComposableFunction<R, Septuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6, P7 arg7);

    default R applyTuple(Septuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7> args) {
        return args.applyTo(this);
    }

    /**
     * Overrides the inherited chain with a seven-argument result; the lambda calls this apply
     * first, then after.
     */
    default <T> ComposableSeptFunction<T, P1, P2, P3, P4, P5, P6, P7> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4, arg5, arg6, arg7) -> after.apply(apply(arg1, arg2, arg3, arg4, arg5, arg6, arg7));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    /**
     * Overrides the one-argument apply inherited from Function, so a Septuple passed here goes
     * through applyTuple.
     */
    @Override
    default R apply(Septuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7> args) {
        return applyTuple(args);
    }
}
