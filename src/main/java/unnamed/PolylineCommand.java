package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Proxy graphics command 6: an open polyline through a counted list of points.
 */
public class PolylineCommand extends AbstractPrintable
{
	/** The points of the polyline. */
	protected final List<Point3> points;

	/**
	 * Reads the point count and the points.
	 */
	PolylineCommand(ProxyDataReader reader)
	{
		int count = reader.readInt();
		// Math.max keeps a negative count from making the ArrayList constructor throw; the loop
		// then adds nothing.
		points = new ArrayList<>(Math.max(0, count));
		for (int i = 0; i < count; i++)
			points.add(reader.readPoint3());
	}

	@Override
	public int getTypeCode()
	{
		return 6;
	}

	@Override
	public String getTypeName()
	{
		return "Polyline";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawPolyline(points);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "# points", points.size());
		for (Point3 p : points)
			ps.printf("%s%20s: %s\n", indent, "point", p);
	}
}
