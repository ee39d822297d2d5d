/*
 * Lets a function that combines two primitive bytes serve as the untyped BiFunctionBase: apply
 * casts and unboxes before calling combine.
 */
package unnamed;

@FunctionalInterface
public interface ByteBiFunction<T> extends BiFunctionBase {
	T combine(byte val1, byte val2);

	default T combine(Byte val1, Byte val2) {
		return combine(val1.byteValue(), val2.byteValue());
	}

	@Override
	default Object apply(Object t, Object u) {
		return combine((Byte) t, (Byte) u);
	}
}
