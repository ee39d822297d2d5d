package unnamed;

/**
 * Formats longs as strings; the no-argument constructor defaults to radix 10.
 */
public class LongRadixFormatter implements Converter<Long, String> {
	private final int radix;

	public LongRadixFormatter(int radix) {
		this.radix = radix;
	}

	public LongRadixFormatter() {
		this(10);
	}
}
