/*
 * Maps a primitive char to a result of type T.
 */
package unnamed;

@FunctionalInterface
public interface CharFunction<T> {
	T applyAsChar(char val);
}
