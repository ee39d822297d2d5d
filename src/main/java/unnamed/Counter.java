package unnamed;

import java.util.function.Supplier;

/**
 * Utility class to perform counter operations in a thread-safe or plain/access manner.
 */
public interface Counter {

	/**
	 * A supplier that can supply plain counters.
	 */
	Supplier<Counter> PLAIN_FACTORY = PlainCounter::new;
	/**
	 * A supplier that can supply thread-safe atomic counters.
	 */
	Supplier<Counter> ATOMIC_FACTORY = AtomicCounter::new;

	/**
	 * Each mutator returns the value after the change.
	 */
	int add(int a);
	int add(Counter a);

	int increment();
	int decrement();

	int get();

	/**
	 * Returns the current value.
	 */
	default int getValue() {
		return get();
	}

	/**
	 * Returns the current value.
	 */
	default int getCount() {
		return get();
	}

	/**
	 * Returns the current value.
	 */
	default int current() {
		return get();
	}
	void set(int value);

	/**
	 * Returns a new counter with initial value set to zero.
	 * @return A new default counter.
	 */
	static Counter create() {
		// Plain counters are not thread-safe; use ATOMIC_FACTORY for shared counters.
		return PLAIN_FACTORY.get();
	}

	/**
	 * Returns a new counter with initial value set to the given {@code value}
	 * @param value The initial value of the counter.
	 * @return A new counter.
	 */
	static Counter create(int value) {
		// Set after creation, which is not atomic if the factory ever becomes atomic.
		Counter c = Counter.create();
		c.set(value);
		return c;
	}

	/**
	 * Specialized supplier for counters. Inherits from {@code Supplier}.
	 */
	@FunctionalInterface
	@Deprecated
	interface CounterSupplier extends Supplier {
		default Counter counter() {
			return newCounter();
		}

		Counter newCounter();

		@Override
		default Object get() {
			return counter();
		}
	}
}
