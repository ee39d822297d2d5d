/*
 * Lets any one-argument function be followed by another; andThen routes through chain, so both
 * build the same composition.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ComposableFunction<R, P> extends Function<P, R> {

    default <T> ComposableFunction<T, P> chain(Function<? super R, ? extends T> after) {
        return p -> after.apply(this.apply(p));
    }

    @Override
    default Function andThen(Function after) {
        return chain(after);
    }

}
