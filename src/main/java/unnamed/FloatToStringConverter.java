/*
 * A no-argument Converter from Float to String.
 */
package unnamed;

public class FloatToStringConverter implements Converter<Float, String> {
	public FloatToStringConverter() {}
}
