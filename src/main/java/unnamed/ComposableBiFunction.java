package unnamed;

import java.util.function.BiFunction;

/**
 * A function of two arguments, like {@link BiFunction}, for the primitive specialisations to extend.
 *
 * @param <A> the type of the first argument
 * @param <B> the type of the second argument
 * @param <R> the type of the result
 */
@FunctionalInterface
public interface ComposableBiFunction<A, B, R> extends BiFunction<A, B, R> {
}
