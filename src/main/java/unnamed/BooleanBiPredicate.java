/*
 * Lets a two-boolean test serve as an untyped ChainableBiPredicate: test casts both Objects to
 * Boolean, unboxes them and calls the primitive holds.
 */
package unnamed;

@FunctionalInterface
public interface BooleanBiPredicate extends ChainableBiPredicate<Object, Object> {
	boolean holds(boolean val1, boolean val2);

	default boolean holds(Boolean val1, Boolean val2) {
		return holds(val1.booleanValue(), val2.booleanValue());
	}

	@Override
	default boolean test(Object t, Object u) {
		return holds((Boolean) t, (Boolean) u);
	}
}
