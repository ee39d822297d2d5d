/*
 * Lets a Resolvable's own resolve call serve as an untyped ComposableFunction, with an unchecked
 * cast of the argument to T.
 */
package unnamed;

public class ElementExtractor<T extends Resolvable<T>> implements ComposableFunction {
	public T extract(T data) {
		return data.resolve();
	}

	@Override
	public Object apply(Object t) {
		return extract((T) t);
	}
}
