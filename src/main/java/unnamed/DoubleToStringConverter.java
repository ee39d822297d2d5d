/*
 * A no-argument Converter from Double to String.
 */
package unnamed;

public class DoubleToStringConverter implements Converter<Double, String> {
	public DoubleToStringConverter() {}
}
