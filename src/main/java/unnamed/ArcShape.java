package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.PolylinePath;

/**
 * A circle given by center, radius and normal.
 */
public class ArcShape
{
	protected final Point3D center;
	protected final double radius;
	protected final Vector3D normal;

	/**
	 * Constructor.
	 *
	 * @param center The center of the circle
	 * @param radius The radius of the circle
	 * @param normal The normal of the circle
	 */
	public ArcShape(Point3D center, double radius, Vector3D normal)
	{
		// Center and normal are copied, so later changes to the caller's objects do not move this
		// circle.
		this.center = center.mutableCopy();
		this.radius = radius;
		this.normal = normal.copy();
	}

	/**
	 * @return The center of the circle
	 */
	public Point3D getCenter()
	{
		return center;
	}

	/**
	 * @return The radius of the circle
	 */
	public double getRadius()
	{
		return radius;
	}

	/**
	 * @return The normal of the circle
	 */
	public Vector3D getNormal()
	{
		return normal;
	}

	/**
	 * Creates a closed polyline approximating this circle around the origin.
	 *
	 * @param count The number of approximation segments
	 * @return The polyline
	 */
	public PolylinePath toPolyline(final int count)
	{
		final PolylinePath circle = new PolylinePath(count);

		// draw circle
		final double angleFactor = Math.PI * 2 / count;
		for (int i = 0; i < count; i++)
		{
			final double angle = i * angleFactor;
			circle.add(radius * Math.cos(angle), radius * Math.sin(angle));
		}
		circle.close();

		return circle;
	}

	/**
	 * Calculates the transform into the plane of the circle.
	 *
	 * @return Transform to convert points of the X-Y-plane (z=0) into points on the plane
	 */
	public Transform toPlaneTransform()
	{
		// Orients the X-Y plane to the normal first, then moves it to the center.
		return Geometries.translationTo(center).compose(Entity.zeroElevationTransform(normal));
	}
}
