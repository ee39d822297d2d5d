/*
 * Reads three points and derives the circle through them, recomputing it on each toCircle call
 * instead of storing it. computeCircle takes the plane normal from a cross product of the point
 * differences, maps the points into that plane, solves for the circumcenter there and maps the
 * center back to world coordinates. ThreePointArc extends this class and reuses computeCircle for
 * arcs. On replay the circle goes to the renderer's drawText.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.Entity;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;

/**
 * A circle defined by three points.
 */
public class ThreePointCircle extends AbstractPrintable
{
	private final Point3D point1;
	private final Point3D point2;
	private final Point3D point3;

	ThreePointCircle(ProxyDataReader reader)
	{
		this.point1 = new Point3D(reader.readPoint3());
		this.point2 = new Point3D(reader.readPoint3());
		this.point3 = new Point3D(reader.readPoint3());
	}

	public Point3D getPoint1()
	{
		return point1;
	}

	public Point3D getPoint2()
	{
		return point2;
	}

	public Point3D getPoint3()
	{
		return point3;
	}

	public static ArcShape computeCircle(Point3D point1, Point3D point2, Point3D point3)
	{
		// calculate normal:
		final Vector3D normal = point2.vectorFrom(point1).cross(point3.vectorFrom(point2)).normalize();
		// A non-finite normal, such as one that comes from the zero cross product of collinear or
		// coincident points, is logged and rejected with an exception.
		if (!normal.isFinite())
		{
			Debug.warn("Invalid normal for %0, %1, %2!", point1, point2 , point3);
			throw new UnexpectedGroupException("Cannot calculate circle normal!");
		}

		final Transform trfToWorld = Entity.buildTransform(normal, 0);
		// this is *a* matrix which transforms the world-coordinates into the circle-plane coordinates
		final Transform trfToPlane = trfToWorld.inverse();

		final Point3D p1 = new Point3D(trfToPlane.transformPoint(point1));
		final Point3D p2 = new Point3D(trfToPlane.transformPoint(point2));
		final Point3D p3 = new Point3D(trfToPlane.transformPoint(point3));

		// calculate circle
		double z1 = Geometries.lengthSquared(p1);
		double z2 = Geometries.lengthSquared(p2);
		double z3 = Geometries.lengthSquared(p3);

		final double z2z1 = z1 - z2;
		final double z3z1 = z1 - z3;
		// note: the divisor is negated for y
		final double x_div = 2 * (p1.getX() * p2.getY() - p1.getY() * p2.getX() + (p2.getX() * p3.getY()
		                          - p2.getY() * p3.getX()) + (p3.getX() * p1.getY() - p3.getY() * p1.getX()));
		final double x_factor = p1.getY() - p3.getY();
		final double y_factor = p1.getY() - p2.getY();
		// Example in plane coordinates: p1=(1,0), p2=(0,1) and p3=(-1,0) give z1=z2=z3=1, so
		// z2z1=z3z1=0 and x_div=4, hence x=y=0, and the radius below comes out as 1.
		final double x = (x_factor * z2z1 - y_factor * z3z1) / x_div;
		final double y = ((p1.getX() - p3.getX()) * z2z1 - (p1.getX() - p2.getX()) * z3z1) / -x_div;


		final double radius = Math.sqrt(Geometries.square(p1.getX() - x) + Geometries.square(p1.getY() - y));

		// The center is given p1's plane z as its elevation and is then mapped back into world
		// coordinates by the forward transform.
		final Point3D center = new Point3D(trfToWorld.transformPoint(new Point3Impl(x, y, p1.getZ())));

		return new ArcShape(center, radius, normal);
	}

	public ArcShape toCircle()
	{
		return computeCircle(point1, point2, point3);
	}

	@Override
	public int getTypeCode()
	{
		return 3;
	}

	@Override
	public String getTypeName()
	{
		return "Circle 3 Point";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawText(toCircle());
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		// point1
		ps.printf("%s%20s: %s\n", indent, "point 1", point1);
		// point2
		ps.printf("%s%20s: %s\n", indent, "point 2", point2);
		// point3
		ps.printf("%s%20s: %s\n", indent, "point 3", point3);
	}

}
