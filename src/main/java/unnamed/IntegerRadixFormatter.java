/*
 * Stores the radix for an Integer-to-String Converter, ten when none is given.
 */
package unnamed;

public class IntegerRadixFormatter implements Converter<Integer, String> {
	private final int radix;

	public IntegerRadixFormatter(int radix) {
		this.radix = radix;
	}

	public IntegerRadixFormatter() {
		this(10);
	}
}
