/*
 * Unsynchronized long counter starting at zero, whose add returns the new total.
 */
package unnamed;

public final class PlainLongCounter implements LongCounter {

	private long value = 0L;

	@Override
	public long add(long value) {
		return this.value += value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
