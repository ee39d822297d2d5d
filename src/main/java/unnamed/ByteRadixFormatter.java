/*
 * Stores the radix for a Byte-to-String Converter, ten when none is given.
 */
package unnamed;

public class ByteRadixFormatter implements Converter<Byte, String> {
	private final int radix;

	public ByteRadixFormatter(int radix) {
		this.radix = radix;
	}

	public ByteRadixFormatter() {
		this(10);
	}
}
