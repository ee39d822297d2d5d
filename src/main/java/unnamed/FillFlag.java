/*
 * Reads one boolean fill setting and forwards it through the renderer's setFlag on replay;
 * EntityRenderer leaves setFlag empty, so there it has no effect.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Fill proxy graphic.
 */
public class FillFlag extends AbstractPrintable
{
	private final boolean filled;

	FillFlag(ProxyDataReader reader)
	{
		this.filled = reader.readBoolean();
	}

	@Override
	public int getTypeCode()
	{
		return 20;
	}

	@Override
	public String getTypeName()
	{
		return "Fill";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.setFlag(filled);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "filled", filled);
	}
}
