package unnamed;

/**
 * A mutable point in homogeneous coordinates (x, y, z, w) in projective space.
 */
public class MutableHomogeneousPoint4D extends HomogeneousPoint3.AbstractPoint3
		implements HomogeneousPoint, Cloneable {
	public static final ComposableFunction<MutableHomogeneousPoint4D, HomogeneousPoint3> FACTORY
			= MutableHomogeneousPoint4D::new;

	/** x-coordinate. */
	public double x;
	/** y-coordinate. */
	public double y;
	/** z-coordinate. */
	public double z;
	/** the w-component of the homogeneous point. */
	public double w;

	/**
	 * Default constructor.
	 */
	public MutableHomogeneousPoint4D() {}

	/**
	 * Creates a point from its coordinates.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param z z-coordinate
	 * @param w w-component
	 */
	public MutableHomogeneousPoint4D(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public MutableHomogeneousPoint4D(double x, double y, double z) {
		this(x, y, z, 1.0);
	}

	/**
	 * Creates a point from a {@code Coord}.
	 *
	 * @param pt point to convert
	 */
	public MutableHomogeneousPoint4D(Coord pt) {
		this(pt.get(Axis.X), pt.get(Axis.Y),
				pt.get(Axis.Z), pt.get(Axis.W));
	}

	public MutableHomogeneousPoint4D(HomogeneousPoint3 pt) {
		this(pt.getX(), pt.getY(), pt.getZ(), pt.getW());
	}

	public MutableHomogeneousPoint4D(MutableHomogeneousPoint4D other) {
		this(other.x, other.y, other.z, other.w);
	}

	public MutableHomogeneousPoint4D(MutableHomogeneousPoint3D p2) {
		// A 3D homogeneous point is lifted with z = 0 and its w unchanged.
		this(p2.x, p2.y, 0.0, p2.w);
	}

	public MutableHomogeneousPoint4D(Point3 p3) {
		// A Euclidean point gets w = 1.0.
		this(p3.getX(), p3.getY(), p3.getZ(), 1.0);
	}

	public MutableHomogeneousPoint4D(Coord3D coord, double w) {
		this(coord.getX(), coord.getY(), coord.getZ(), w);
	}

	/**
	 * Sets one coordinate of this point.
	 *
	 * @param which coordinate to set
	 * @param d new value of the coordinate.
	 */
	@Override
	public void setCoord(Axis which, double d) {
		// Any axis not listed is ignored without error, unlike the 3D variant.
		switch (which) {
			case X:
				this.x = d;
				break;

			case Y:
				this.y = d;
				break;

			case Z:
				this.z = d;
				break;

			case W:
				this.w = d;
				break;
		}
	}

	/**
	 * Sets a point from another point.
	 *
	 * @param pt point to read coordinates from
	 */
	@Override
	public void set(Coord pt) {
		this.x = pt.get(Axis.X);
		this.y = pt.get(Axis.Y);
		this.z = pt.get(Axis.Z);
		this.w = pt.get(Axis.W);
	}

	public void set(double x0, double y0, double z0, double w0) {
		this.x = x0;
		this.y = y0;
		this.z = z0;
		this.w = w0;
	}

	@Override
	public double getX() {
		return this.x;
	}

	@Override
	public double getY() {
		return this.y;
	}

	@Override
	public double getZ() {
		return this.z;
	}

	@Override
	public double getW() {
		return this.w;
	}

	@Override
	public boolean isAtInfinity() {
		return this.w == 0;
	}

	/**
	 * Returns the Euclidean point of this homogeneous point, or
	 * {@link Point3#UNDEFINED} if this point is at infinity.
	 */
	@Override
	public Point3 toCartesian() {
		// Divides by w once and multiplies three times; w = 2 maps (2, 4, 6) to (1, 2, 3).
		if (this.w != 0) {
			double inv = 1.0 / this.w;
			return new Point3Impl(
					this.x * inv,
					this.y * inv,
					this.z * inv);
		}
		return Point3.UNDEFINED;
	}

	/**
	 * Returns the direction vector of this point if it is at infinity,
	 * otherwise {@link Vector3D#UNDEFINED}.
	 */
	@Override
	public Vector3D toPoint() {
		// Only a point at infinity has a direction; a finite point gives UNDEFINED.
		return this.w == 0 ? new Vector3(this.x, this.y, this.z) : Vector3D.UNDEFINED;
	}

	/**
	 * Returns a finite point with the same affine coordinates.
	 *
	 * This method returns {@code null} if this point is at infinity.
	 */
	public Point3D toFinite() {
		if (this.w != 0) {
			double inv = 1.0 / this.w;
			return new Point3D(
					this.x * inv,
					this.y * inv,
					this.z * inv);
		}
		// Returns null at infinity, where toEuclidean returns Point3.UNDEFINED; callers must
		// check.
		return null;
	}

	/**
	 * Adds the x, y, z and w components of a vector to this point.
	 *
	 * @param vector delta vector to add.
	 * @see #set(Coord)
	 */
	public MutableHomogeneousPoint4D add(HomogeneousPoint3 vector) {
		this.x += vector.getX();
		this.y += vector.getY();
		this.z += vector.getZ();
		// w is added along with the rest, so adding a vector with w = 1 changes the weight.
		this.w += vector.getW();
		return this;
	}

	/**
	 * Adds the given deltas to the components of this point.
	 *
	 * @param dx delta x.
	 * @param dy delta y.
	 * @param dz delta z.
	 * @param dw delta w.
	 * @see #set(Coord)
	 */
	public void add(double dx, double dy, double dz, double dw) {
		this.x += dx;
		this.y += dy;
		this.z += dz;
		this.w += dw;
	}

	@Override
	public MutableHomogeneousPoint4D scale(double coord) {
		return new MutableHomogeneousPoint4D(
				this.x * coord,
				this.y * coord,
				this.z * coord,
				this.w * coord);
	}

	/**
	 * Changes this point in place; scaling by 0 puts it at infinity.
	 */
	public void scaleBy(double coord) {
		this.x *= coord;
		this.y *= coord;
		this.z *= coord;
		this.w *= coord;
	}
	
	@Override
	public boolean isFinite() {
		// w equal to 0 makes the point not finite, even when all components are finite numbers.
		return this.w != 0 && 
				NumberUtil.isFinite(this.x) &&
				NumberUtil.isFinite(this.y) &&
				NumberUtil.isFinite(this.z) &&
				NumberUtil.isFinite(this.w);
	}
	
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public double get(Axis coord) {
		switch (coord) {
			case X:
				return getX();
			case Y:
				return getY();
			case Z:
				return getZ();
			case W:
				return getW();
			default:
				throw new IllegalArgumentException("coord is invalid: " + coord);
		}
	}

	@Override
	public HomogeneousPoint3 asView() {
		// Returns a new view on every call.
		return new HomogeneousPoint3View(this);
	}

	@Override
	public Object resolve() {
		return asView();
	}
}
