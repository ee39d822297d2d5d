package unnamed;

import java.io.PrintStream;

/**
 * A circular arc defined by a circle, a start direction, a sweep angle and an arc type.
 */
public class CircularArc extends Circle
{
	// ===============================================================================================
	// Class fields
	// ===============================================================================================

	/**
	 * The type code for circular arcs
	 */
	static int circularArcTypeCode = 4;

	// ===============================================================================================
	// Instance fields
	// ===============================================================================================

	private final Vector3D startDirection;
	private final Angle sweepAngle;
	private final ArcType arcType;

	// ===============================================================================================
	// Constructors
	// ===============================================================================================

	/**
	 * Constructor.
	 *
	 * @param reader The proxy data reader to use
	 */
	CircularArc(ProxyDataReader reader)
	{
		super(reader);

		// These three values follow the center, radius and normal read by Circle, in exactly this
		// order.
		this.startDirection = reader.readVector3();
		// The sweep angle is taken from readAngle() as it stands.
		this.sweepAngle = reader.readAngle();
		this.arcType = ArcType.fromOrdinal(reader.readInt(), ArcType.Open);
	}

	// ===============================================================================================
	// Parameters
	// ===============================================================================================

	public ArcPathBuilder toArc()
	{
		// Unlike ThreePointArc, the stored sweep is used as read, without any correction by full
		// circles.
		return new ArcPathBuilder(getCenter(), getRadius(), getNormal(), startDirection, sweepAngle, arcType);
	}

	@Override
	public int getTypeCode()
	{
		// Returns a mutable static field, so changing it changes the code reported by every
		// instance.
		return circularArcTypeCode;
	}

	@Override
	public String getTypeName()
	{
		return "Circular Arc";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawImage(toArc());
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		super.printDetails(ps, indent);
		ps.printf("%s%20s: %s\n", indent, "start direction", startDirection);
		ps.printf("%s%20s: %s\n", indent, "sweep angle", sweepAngle);
		ps.printf("%s%20s: %s\n", indent, "arc type", arcType);
	}
}
