/*
 * Reads one int from the proxy data reader when built and reports it under command code 23.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 23: a line weight change, in hundredths of a millimetre.
 */
public class LineWeight extends AbstractPrintable
{
	private final int lineWeight;

	LineWeight(ProxyDataReader reader)
	{
		lineWeight = reader.readInt();
	}

	@Override
	public int getTypeCode()
	{
		return 23;
	}

	@Override
	public String getTypeName()
	{
		return "Line Weight";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// The cast keeps only the low 16 bits, so a weight outside the short range wraps around.
		renderer.setShortProperty((short) lineWeight);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "line weight", lineWeight);
	}
}
