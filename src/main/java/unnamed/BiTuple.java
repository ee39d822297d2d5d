package unnamed;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

/**
 * A pairing of two values into a tuple.
 * @param <T1> The type of the first element.
 * @param <T2> The type of the second element.
 */
public interface BiTuple<T1, T2> {
	T1 first();
	T2 second();

	default <T> T applyTo(BiFunction<? super T1, ? super T2, T> func) {
		return func.apply(first(), second());
	}

	default void accept(BiConsumer<? super T1, ? super T2> func) {
		func.accept(first(), second());
	}

	default boolean test(BiPredicate<? super T1, ? super T2> predicate) {
		return predicate.test(first(), second());
	}

	/**
	 * Shared equals helper: any two BiTuple implementations with equal elements are equal, and
	 * nulls are compared safely.
	 */
	static boolean pairEquals(BiTuple<?, ?> pair, Object o) {
		if (pair == o) return true;
		if (!(o instanceof BiTuple)) return false;
		BiTuple<?, ?> other = (BiTuple<?, ?>) o;
		return Objects.equals(pair.first(), other.first())
				&& Objects.equals(pair.second(), other.second());
	}

	/**
	 * Matches pairEquals, so equal pairs of any implementation hash alike.
	 */
	static int pairHash(BiTuple<?, ?> pair) {
		return Objects.hash(pair.first(), pair.second());
	}
}
