package unnamed;

import de.torrino.ac.database.Entity;

import java.io.PrintStream;

/**
 * A circular arc defined by three points.
 */
public class ThreePointArc extends ThreePointCircle
{
	private final ArcType arcType;

	ThreePointArc(ProxyDataReader reader)
	{
		super(reader);
		// The arc type follows the three points read by the superclass. The ordinal is mapped with
		// Open passed as the default.
		arcType = ArcType.fromOrdinal(reader.readInt(), ArcType.Open);
	}

	@Override
	public int getTypeCode()
	{
		return 5;
	}

	@Override
	public String getTypeName()
	{
		return "Circular Arc 3 Point";
	}

	/**
	 * point1 is the start, point3 the end, and point2 a point the arc must pass through; it fixes
	 * the direction of the sweep.
	 */
	public static ArcPathBuilder computeArc(Point3D point1, Point3D point2, Point3D point3, ArcType arcType)
	{
		final ArcShape circ = computeCircle(point1, point2, point3);

		// get center of the circle
		final Point3D center = circ.getCenter();
		// this is *a* matrix which transforms world coordinates into circle-plane coordinates
		final Transform trf = Entity.buildTransform(circ.getNormal(), 0).inverse();

		// calculate start/end vectors for the arc
		Vector3D vStart = trf.transformVector(point1.vectorFrom(center));
		Vector3D vEnd = trf.transformVector(point2.vectorFrom(center));
		Vector3D vPoint3 = trf.transformVector(point3.vectorFrom(center));

		// check if the points lie on the arc between the other two points (by calculating angles)
		// calculate angles for the x-y-plane
		// reference angle is start angle
		double startAngle = Math.atan2(vStart.getY(), vStart.getX());
		double middleAngle = Math.atan2(vEnd.getY(), vEnd.getX());
		double endAngle = Math.atan2(vPoint3.getY(), vPoint3.getX());
		// The sweep is corrected by one full circle whenever the middle angle falls outside it.
		// Example: start 0, middle −π/2, end π/2 gives a sweep of π/2; the middle lies outside, so
		// the sweep becomes −3π/2 and runs clockwise through it.
		double sweepAngle = endAngle - startAngle;
		double middleSweep = middleAngle - startAngle;
		if (sweepAngle > 0)
		{
			// we assume a mathematically positive angle
			// now the question is whether the angle of the second point lies within 0..sweepAngle
			if (middleSweep > 0)
			{
				if (endAngle < middleAngle)
				{
					sweepAngle -= Angles.FULL_CIRCLE;
				}
			}
			else if (endAngle > middleAngle)
			{
				sweepAngle -= Angles.FULL_CIRCLE;
			}
		}
		else
		{
			if (middleSweep > 0)
			{
				sweepAngle += Angles.FULL_CIRCLE;
			}
			else if (endAngle > middleAngle)
			{
				sweepAngle += Angles.FULL_CIRCLE;
			}
		}

		// The start vector is passed in world coordinates, as ArcPathBuilder maps it into the plane.
		return new ArcPathBuilder(circ.getCenter(), circ.getRadius(), circ.getNormal(), point1.vectorFrom(center), Angle.fromRadians(sweepAngle), arcType);
	}

	public ArcPathBuilder toArc()
	{
		return computeArc(getPoint1(), getPoint2(), getPoint3(), arcType);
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
		ps.printf("%s%20s: %s\n", indent, "arc type", arcType);
	}
}
