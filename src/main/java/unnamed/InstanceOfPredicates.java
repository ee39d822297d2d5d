/*
 * Builds chainable predicates that test class membership. A null value always fails the test.
 */
package unnamed;

public final class InstanceOfPredicates {
	public static <T> ChainablePredicate<T> instancePredicate(Class<?> clazz) {
		return t -> clazz.isInstance(t);
	}
}
