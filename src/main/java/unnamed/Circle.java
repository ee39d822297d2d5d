/*
 * Reads a circle as center point, radius and normal, in that order, from the proxy data reader. On
 * replay it converts itself to an ArcShape and passes it to the renderer's drawText, which
 * EntityRenderer tessellates into a closed polyline. CircularArc extends this class and keeps
 * reading from the same reader after this constructor returns, so changing the order or number of
 * reads here shifts every field the subclass reads.
 */
package unnamed;

import java.io.PrintStream;

/**
 * A circle object.
 *
 */
public class Circle extends AbstractPrintable
{
	// ===============================================================================================
	// Class fields
	// ===============================================================================================

	/**
	 * The type code for circles
	 */
	static int typeCode = 2;

	// ===============================================================================================
	// Instance fields
	// ===============================================================================================

	private final Point3D center;
	private final double radius;
	private final Vector3D normal;

	// ===============================================================================================
	// Constructors
	// ===============================================================================================

	/**
	 * Constructor.
	 *
	 * @param reader The proxy data reader to use
	 */
	Circle(ProxyDataReader reader)
	{
		this.center = new Point3D(reader.readPoint3());
		this.radius = reader.readDouble();
		this.normal = reader.readVector3();
	}

	// ===============================================================================================
	// Parameters
	// ===============================================================================================

	public Point3D getCenter()
	{
		return center;
	}

	public double getRadius()
	{
		return radius;
	}

	public Vector3D getNormal()
	{
		return normal;
	}

	/**
	 * Builds a new ArcShape on each call, which takes its own copies of the center and normal.
	 */
	public ArcShape toCircle()
	{
		return new ArcShape(center, radius, normal);
	}

	@Override
	public int getTypeCode()
	{
		return typeCode;
	}

	@Override
	public String getTypeName()
	{
		return "Circle";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawText(toCircle());
	}

	/**
	 * CircularArc calls this first and prints its own fields below these.
	 */
	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "center", center);
		ps.printf("%s%20s: %s\n", indent, "radius", radius);
		ps.printf("%s%20s: %s\n", indent, "normal", normal);
	}
}
