/*
 * Wraps one color read from a proxy graphics stream and, on replay, sets it as the renderer's
 * current color for the drawing that follows.
 */
package unnamed;


import java.io.PrintStream;

/**
 * Holds an ACI color value.
 */
public class AciColor extends AbstractPrintable
{
	private final de.torrino.ac.database.AciColor color;

	/**
	 * ExtendedColor reaches this with readColorByValue, so it skips alignPosition.
	 */
	protected AciColor(de.torrino.ac.database.AciColor color)
	{
		this.color = color;
	}

	AciColor(ProxyDataReader reader)
	{
		this(reader.readColor());
		reader.alignPosition();
	}

	@Override
	public int getTypeCode()
	{
		return 14;
	}

	@Override
	public String getTypeName()
	{
		return "ACI Color";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.setColor(color);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "color", color);
	}
}
