package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 32: a polyline whose points are followed by the normal of its plane.
 */
public class PolylineWithNormal extends PolylineCommand
{
	private final Vector3D normal;

	PolylineWithNormal(ProxyDataReader reader)
	{
		super(reader);
		// Read after super(reader) has read the points, since the normal follows them in the
		// stream.
		normal = reader.readVector3();
	}

	@Override
	public int getTypeCode()
	{
		return 32;
	}

	@Override
	public String getTypeName()
	{
		return "Polyline With Normal";
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		super.printDetails(ps, indent);
		ps.printf("%s%20s: %s\n", indent, "normal", normal);
	}
}
