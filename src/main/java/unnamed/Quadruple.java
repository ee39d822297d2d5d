/*
 * Four-element tuple whose default methods pass the elements, in order, as arguments to a
 * function, an action or a predicate.
 */
package unnamed;

/**
 * A quadruple of four elements.
 */
public interface Quadruple<T1, T2, T3, T4> {
	/**
	 * Implementers supply only these accessors, and each default method reads each of them once
	 * per call.
	 */
	T1 first();
	T2 second();
	T3 third();
	T4 fourth();

	default <T> T applyTo(ComposableQuadFunction<T, ? super T1, ? super T2, ? super T3, ? super T4> func) {
		return func.apply(first(), second(), third(), fourth());
	}

	default void accept(Action4<? super T1, ? super T2, ? super T3, ? super T4> func) {
		func.apply(first(), second(), third(), fourth());
	}

	default boolean test(QuadPredicate<? super T1, ? super T2, ? super T3, ? super T4> predicate) {
		return predicate.test(first(), second(), third(), fourth());
	}

}
