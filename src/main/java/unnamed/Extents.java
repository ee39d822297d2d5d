/*
 * Reads two corner points into a PointListBuilder and, on replay, passes that collected point set
 * to the renderer's drawSolid, where EntityRenderer maps it through its current transform.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Extents given by two points.
 *
 */
public class Extents extends AbstractPrintable
{
	private final Sink3D extents = new PointListBuilder();

	Extents(ProxyDataReader reader)
	{
		extents.accept(reader.readPoint3());
		extents.accept(reader.readPoint3());
	}

	@Override
	public int getTypeCode()
	{
		return 1;
	}

	@Override
	public String getTypeName()
	{
		return "Extents";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawSolid(extents);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "bounds", extents);
	}
}
