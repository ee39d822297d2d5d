/*
 * Seven-element tuple whose default methods pass first through seventh, in order, to a function,
 * an action or a predicate.
 */
package unnamed;

/**
 * Seven-element tuple.
 */
public interface Septuple<T1, T2, T3, T4, T5, T6, T7> {
	/**
	 * Implementers supply the seven accessors, and each default method below reads each of them
	 * once per call.
	 */
	T1 first();
	T2 second();
	T3 third();
	T4 fourth();
	T5 fifth();
	T6 sixth();
	T7 seventh();

	default <T> T applyTo(ComposableSeptFunction<T, ? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7> func) {
		return func.apply(first(), second(), third(), fourth(), fifth(), sixth(), seventh());
	}

	default void accept(Action7<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7> func) {
		func.apply(first(), second(), third(), fourth(), fifth(), sixth(), seventh());
	}

	default boolean test(SeptPredicate<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7> predicate) {
		return predicate.test(first(), second(), third(), fourth(), fifth(), sixth(), seventh());
	}
}
