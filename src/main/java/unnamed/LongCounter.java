package unnamed;

/**
 * Similar to a normal counter except specialized for longs.
 */
public interface LongCounter {
	/**
	 * The plain factory is not thread-safe; the atomic one is.
	 */
	LongCounterFactory PLAIN_FACTORY = PlainLongCounter::new;
	LongCounterFactory ATOMIC_FACTORY = AtomicLongCounter::new;

	/**
	 * Returns the total after adding.
	 */
	long add(long value);

	interface LongCounterFactory {
		LongCounter create();
	}
}
