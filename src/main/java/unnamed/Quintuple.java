/*
 * Five-element tuple whose default methods pass first through fifth, in order, to a function, an
 * action or a predicate.
 */
package unnamed;

public interface Quintuple<T1, T2, T3, T4, T5> {
	T1 first();
	T2 second();
	T3 third();
	T4 fourth();
	T5 fifth();

	default <T> T applyTo(ComposableQuinFunction<T, ? super T1, ? super T2, ? super T3, ? super T4, ? super T5> func) {
		return func.apply(first(), second(), third(), fourth(), fifth());
	}

	/**
	 * Calls the action's apply method with all five elements and returns nothing.
	 */
	default void accept(Action5<? super T1, ? super T2, ? super T3, ? super T4, ? super T5> func) {
		func.apply(first(), second(), third(), fourth(), fifth());
	}

	default boolean test(QuinPredicate<? super T1, ? super T2, ? super T3, ? super T4, ? super T5> predicate) {
		return predicate.test(first(), second(), third(), fourth(), fifth());
	}
}
