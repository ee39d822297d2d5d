package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 26: a plot style change, given by the kind of reference and its index.
 */
public class PlotStyle extends AbstractPrintable
{
	private final int type;
	private final int index;

	PlotStyle(ProxyDataReader reader)
	{
		// The reads follow the stream order, type before index; swapping them would misread the
		// command.
		type = reader.readInt();
		index = reader.readInt();
	}

	@Override
	public int getTypeCode()
	{
		return 26;
	}

	@Override
	public String getTypeName()
	{
		return "Plot Style";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// Only the index reaches the renderer; the type is kept for printing.
		renderer.setIntProperty(index);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "type", type);
		ps.printf("%s%20s: %s\n", indent, "index", index);
	}
}
