/*
 * Stores the radix for a Short-to-String Converter, ten when none is given.
 */
package unnamed;

public class ShortRadixFormatter implements Converter<Short, String> {
	private final int radix;

	public ShortRadixFormatter(int radix) {
		this.radix = radix;
	}

	public ShortRadixFormatter() {
		this(10);
	}
}
