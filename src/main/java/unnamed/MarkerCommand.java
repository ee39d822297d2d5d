package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 19: selects the marker (subentity index) of the following geometry.
 */
public class MarkerCommand extends AbstractPrintable
{
	private final int marker;

	MarkerCommand(ProxyDataReader reader)
	{
		// The marker is one int from the stream.
		marker = reader.readInt();
	}

	@Override
	public int getTypeCode()
	{
		return 19;
	}

	@Override
	public String getTypeName()
	{
		return "Marker";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// The renderer receives the marker as an int property, for the geometry that follows.
		renderer.setIntProperty(marker);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "marker", marker);
	}
}
