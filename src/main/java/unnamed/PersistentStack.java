package unnamed;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Accessors for a persistent stack.
 * 
 * The implementation of the stack goes directly into subclasses
 * 
 *
 * @param <T> element type
 */
public interface PersistentStack<T> extends Iterable<T> {

	public T head();

	public PersistentStack<T> tail();

	public boolean isEmpty();

	/**
	 * Walks through tail() without changing the stack. The EmptyStackException from head or tail
	 * becomes the NoSuchElementException that Iterator requires.
	 */
	@Override
	default Iterator<T> iterator() {
		return new Iterator<T>() {

			private PersistentStack<T> current = PersistentStack.this;

			@Override
			public boolean hasNext() {
				return !current.isEmpty();
			}

			@Override
			public T next() {
				try {
					T value = current.head();
					current = current.tail();
					return value;
				} catch (EmptyStackException e) {
					throw new NoSuchElementException();
				}
			}
		};
	}

}
