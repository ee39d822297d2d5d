/*
 * Lets a two-char test serve as an untyped ChainableBiPredicate: test casts both Objects to
 * Character, unboxes them and calls the primitive holds.
 */
package unnamed;

@FunctionalInterface
public interface CharBiPredicate extends ChainableBiPredicate<Object, Object> {
	boolean holds(char val1, char val2);

	default boolean holds(Character val1, Character val2) {
		return holds(val1.charValue(), val2.charValue());
	}

	@Override
	default boolean test(Object t, Object u) {
		return holds((Character) t, (Character) u);
	}
}
