/*
 * Lets a two-byte test serve as an untyped ChainableBiPredicate: test casts both Objects to Byte,
 * unboxes them and calls holds.
 */
package unnamed;

@FunctionalInterface
public interface ByteBiPredicate extends ChainableBiPredicate<Object, Object> {
	boolean holds(byte val1, byte val2);

	default boolean holds(Byte val1, Byte val2) {
		return holds(val1.byteValue(), val2.byteValue());
	}

	@Override
	default boolean test(Object t, Object u) {
		return holds((Byte) t, (Byte) u);
	}
}
