/*
 * Reads one double from the proxy data reader when built and reports it under command code 24;
 * printDetails writes it on one line, with the label right-aligned in 20 characters.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 24: a line type scale change.
 */
public class LineTypeScale extends AbstractPrintable
{
	private final double scale;

	LineTypeScale(ProxyDataReader reader)
	{
		scale = reader.readDouble();
	}

	@Override
	public int getTypeCode()
	{
		return 24;
	}

	@Override
	public String getTypeName()
	{
		return "Line Type Scale";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.setOpacity(scale);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "line type scale", scale);
	}
}
