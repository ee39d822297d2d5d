/*
 * Thread-safe int counter backed by an AtomicInteger. Every arithmetic call goes through add(int),
 * whose addAndGet returns the updated value atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicCounter implements Counter {
	private final AtomicInteger value;

	public AtomicCounter() {
		this.value = new AtomicInteger();
	}

	public AtomicCounter(int initial) {
		this.value = new AtomicInteger(initial);
	}

	@Override
	public int add(int a) {
		return value.addAndGet(a);
	}

	@Override
	public int add(Counter a) {
		// Reads the other counter once, then adds that value, and these are two separate steps, so
		// the pair of counters is not updated as one atomic action.
		return add(a.get());
	}

	@Override
	public int increment() {
		return add(1);
	}

	@Override
	public int decrement() {
		return add(-1);
	}

	@Override
	public int get() {
		return value.get();
	}

	@Override
	public void set(int value) {
		this.value.set(value);
	}

	@Override
	public String toString() {
		return Integer.toString(value.get());
	}
}
