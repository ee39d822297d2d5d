/*
 * Lets code iterate longs without boxing while keeping the boxed Iterable contract. Implementers
 * supply only longIterator, and iterator and both spliterators are each derived from a fresh
 * longIterator call.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

public interface LongIterable extends Iterable<Long> {
	/**
	 * Has no state, so one instance serves every empty LongIterable.
	 */
	PrimitiveIterator.OfLong empty = new PrimitiveIterator.OfLong() {
		@Override
		public long nextLong() {throw new NoSuchElementException("No elements in empty iterator!");}

		@Override
		public boolean hasNext() {return false;}

		@Override
		public void forEachRemaining(LongConsumer consumer) {}

		@Override
		public void forEachRemaining(Consumer<? super Long> consumer) {}
	};
	LongIterable emptyIterable = () -> empty;
	
	PrimitiveIterator.OfLong longIterator();

	@Override default Iterator<Long> iterator() {return longIterator();}
	
	/**
	 * Reports an unknown size, so streams built on it cannot presize or split evenly.
	 */
	default Spliterator.OfLong longSpliterator() {
		return Spliterators.spliteratorUnknownSize(longIterator(), 16);
	}

	@Override default Spliterator spliterator() {return longSpliterator();}
}
