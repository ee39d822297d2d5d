/*
 * Long counter starting at zero whose add uses AtomicLong.addAndGet and returns the new total.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A long-specific atomic counter.
 */
public final class AtomicLongCounter implements LongCounter {

	private final AtomicLong value = new AtomicLong();

	@Override
	public long add(long value) {
		return this.value.addAndGet(value);
	}

	@Override
	public String toString() {
		return Long.toString(value.get());
	}
}
