/*
 * Lets a function that combines two primitive booleans also serve as the untyped BiFunctionBase by
 * unboxing Boolean arguments before calling combine.
 */
package unnamed;

@FunctionalInterface
public interface BooleanBiFunction<T> extends BiFunctionBase {
	T combine(boolean val1, boolean val2);

	default T combine(Boolean val1, Boolean val2) {
		return combine(val1.booleanValue(), val2.booleanValue());
	}

	@Override
	default Object apply(Object t, Object u) {
		// A non-Boolean argument fails this cast with ClassCastException, and a null one fails on
		// unboxing with NullPointerException.
		return combine((Boolean) t, (Boolean) u);
	}
}
