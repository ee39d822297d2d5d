/*
 * Lets a function that combines two primitive chars serve as the untyped BiFunctionBase: apply
 * casts both to Character and unboxes them.
 */
package unnamed;

@FunctionalInterface
public interface CharBiFunction<T> extends BiFunctionBase {
	T combine(char val1, char val2);

	default T combine(Character val1, Character val2) {
		return combine(val1.charValue(), val2.charValue());
	}

	@Override
	default Object apply(Object t, Object u) {
		return combine((Character) t, (Character) u);
	}
}
