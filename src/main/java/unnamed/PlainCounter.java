/*
 * Unsynchronized int counter with a single field. Each update returns the new value and wraps on
 * overflow, as int arithmetic does.
 */
package unnamed;

public final class PlainCounter implements Counter {

	private int value;

	public PlainCounter() {
		this.value = 0;
	}

	public PlainCounter(int value) {
		this.value = value;
	}

	public PlainCounter(Counter initial) {
		this.value = initial.get();
	}

	@Override
	public int add(int a) {
		// The compound assignment yields the updated value; for example, at 5, add(3) stores and
		// returns 8.
		return value += a;
	}

	@Override
	public int add(Counter a) {
		return value += a.get();
	}

	@Override
	public int increment() {
		return ++value;
	}

	@Override
	public int decrement() {
		return --value;
	}

	@Override
	public int get() {
		return value;
	}

	@Override
	public void set(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
