/*
 * Yields only the source elements that pass the predicate, by keeping one matching element fetched
 * ahead. The constructor fetches the first match, `hasNext` only reads the stored flag, and `next`
 * hands out the stored element before fetching the following match.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class FilterIterator<T> implements Iterator<T> {

	private final Iterator<T> source;
	private final Predicate<? super T> predicate;
	private T nextValue;
	private boolean hasNextValue = false;

	public FilterIterator(Iterator<T> source, Predicate<? super T> predicate) {
		this.source = source;
		this.predicate = predicate;
		advance();
	}

	private void advance() {
		while (source.hasNext()) {
			this.nextValue = source.next();
			if (predicate.test(nextValue)) {
				this.hasNextValue = true;
				return;
			}
		}
		this.hasNextValue = false;
		this.nextValue = null;
	}

	@Override
	public boolean hasNext() {
		return hasNextValue;
	}

	@Override
	public T next() {
		if (!hasNextValue) {
			throw new NoSuchElementException();
		}
		// The `finally` block runs `advance` after the return value is taken, so the next match is
		// fetched before the caller gets this one.
		try {
			return nextValue;
		} finally {
			advance();
		}
	}

}
