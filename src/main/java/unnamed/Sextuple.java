/*
 * Six-element tuple whose default methods pass first through sixth, in order, to a function, an
 * action or a predicate.
 */
package unnamed;

public interface Sextuple<T1, T2, T3, T4, T5, T6> {
	T1 first();
	T2 second();
	T3 third();
	T4 fourth();
	T5 fifth();
	T6 sixth();

	default <T> T applyTo(ComposableSextFunction<T, ? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6> func) {
		return func.apply(first(), second(), third(), fourth(), fifth(), sixth());
	}

	/**
	 * Calls the action's apply method with all six elements and returns nothing.
	 */
	default void accept(Action6<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6> func) {
		func.apply(first(), second(), third(), fourth(), fifth(), sixth());
	}

	default boolean test(HexPredicate<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6> predicate) {
		return predicate.test(first(), second(), third(), fourth(), fifth(), sixth());
	}
}
