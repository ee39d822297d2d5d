/*
 * Lets code iterate ints without boxing while keeping the boxed Iterable contract. Implementers
 * supply only intIterator. iterator, forEachInt and both spliterators are each derived from a
 * fresh intIterator call, so each call starts a new pass.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

public interface IntIterable extends Iterable<Integer> {
	/**
	 * This one shared iterator has no state, which is why every empty iterable can return the same
	 * instance.
	 */
	PrimitiveIterator.OfInt empty = new PrimitiveIterator.OfInt() {
		@Override
		public int nextInt() {throw new NoSuchElementException("No elements in empty iterator!");}

		@Override
		public boolean hasNext() {return false;}

		@Override
		public void forEachRemaining(IntConsumer consumer) {}

		@Override
		public void forEachRemaining(Consumer<? super Integer> consumer) {}
	};
	IntIterable emptyIterable = () -> empty;
	
	PrimitiveIterator.OfInt intIterator();

	/**
	 * Returns the primitive iterator itself, so code that checks for PrimitiveIterator.OfInt can
	 * skip boxing.
	 */
	@Override default Iterator<Integer> iterator() {return intIterator();}

	/**
	 * Calls nextInt directly rather than the boxing forEach, so each value reaches the consumer as
	 * an int.
	 */
	default void forEachInt(IntConsumer consumer) {
		PrimitiveIterator.OfInt iter = intIterator();
		while(iter.hasNext())
			consumer.accept(iter.nextInt());
	}
	
	default Spliterator.OfInt intSpliterator() {
		// Reports an unknown size, so streams built on it cannot presize or split evenly.
		return Spliterators.spliteratorUnknownSize(intIterator(), 16);
	}

	@Override default Spliterator spliterator() {return intSpliterator();}
}
