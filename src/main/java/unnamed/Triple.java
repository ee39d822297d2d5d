/*
 * Three-element tuple whose default methods pass the elements to a function, an action or a
 * predicate. Static helpers supply value equality, hashing and text. TripleBase wires those
 * helpers into equals, hashCode and toString, so implementers supply only the three accessors.
 */
package unnamed;

import java.util.Objects;

/**
 * A tuple of three elements.
 */
public interface Triple<T1, T2, T3> {
	T1 first();
	T2 second();
	T3 third();

	default <T> T applyTo(ComposableTriFunction<T, ? super T1, ? super T2, ? super T3> func) {
		return func.apply(first(), second(), third());
	}

	default void accept(Action3<? super T1, ? super T2, ? super T3> func) {
		func.apply(first(), second(), third());
	}

	default boolean test(TriPredicate<? super T1, ? super T2, ? super T3> predicate) {
		return predicate.test(first(), second(), third());
	}

	static boolean tripleEquals(Triple<?, ?, ?> tuple, Object o) {
		if (tuple == o) return true;
		// Any Triple implementation can equal any other, because equality compares the elements
		// and not the classes.
		if (!(o instanceof Triple)) return false;
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) o;
		return Objects.equals(tuple.first(), other.first())
				&& Objects.equals(tuple.second(), other.second())
				&& Objects.equals(tuple.third(), other.third());
	}

	/**
	 * Agrees with tripleEquals: triples with equal elements get equal hashes.
	 */
	static int tripleHash(Triple<?, ?, ?> tuple) {
		return Objects.hash(tuple.first(), tuple.second(), tuple.third());
	}

	static String tripleToString(Triple<?, ?, ?> tuple) {
		return formatTriple("ITuple3", tuple);
	}

	/**
	 * For example, name "T" with elements 1, 2 and 3 gives "T(1,2,3)", with no spaces.
	 */
	static String formatTriple(String name, Triple<?, ?, ?> tuple) {
		return name + '(' + tuple.first() + ',' + tuple.second() + ',' + tuple.third() + ')';
	}

	/**
	 * Subclasses inherit element-based equals, hashCode and toString.
	 */
	abstract class TripleBase<T1, T2, T3> implements Triple<T1, T2, T3> {
		@Override
		public int hashCode() {
			return tripleHash(this);
		}

		@Override
		public boolean equals(Object obj) {
			return tripleEquals(this, obj);
		}

		@Override
		public String toString() {
			return tripleToString(this);
		}
	}
}
