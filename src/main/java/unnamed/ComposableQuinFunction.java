/*
 * Lets a five-argument function also take its arguments as one Quintuple, so it composes like any
 * other ComposableFunction.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableQuinFunction<R, P1, P2, P3, P4, P5> extends ComposableFunction<R, Quintuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5>> {

    R apply(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5);

    /**
     * Delegates to the tuple's applyTo and passes this function along.
     */
    default R applyTuple(Quintuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5> args) {
        return args.applyTo(this);
    }

    /**
     * Keeps the five-argument form: the lambda implements the abstract apply and then feeds its
     * result to after.
     */
    default <T> ComposableQuinFunction<T, P1, P2, P3, P4, P5> chain(Function<? super R, ? extends T> after) {
        return (arg1, arg2, arg3, arg4, arg5) -> after.apply(apply(arg1, arg2, arg3, arg4, arg5));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

    @Override
    default R apply(Quintuple<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5> args) {
        return applyTuple(args);
    }
}
