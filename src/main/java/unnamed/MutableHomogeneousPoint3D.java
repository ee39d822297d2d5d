package unnamed;

/**
 * A mutable point in homogeneous coordinates (x, y, w) on a projective plane.
 */
public class MutableHomogeneousPoint3D extends HomogeneousPoint2.AbstractPoint2 implements HomogeneousPoint, Cloneable {
	public static final ComposableFunction<MutableHomogeneousPoint3D, HomogeneousPoint2> FACTORY
			= MutableHomogeneousPoint3D::new;

	/** x-coordinate. */
	public double x;
	/** y-coordinate. */
	public double y;
	/** the w-component of the homogeneous point. */
	public double w;

	/**
	 * Default constructor.
	 */
	public MutableHomogeneousPoint3D() {}

	/**
	 * Creates a point from its coordinates.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param w w-component
	 */
	public MutableHomogeneousPoint3D(double x, double y, double w) {
		this.x = x;
		this.y = y;
		this.w = w;
	}

	public MutableHomogeneousPoint3D(double x, double y) {
		// A w of 1.0 makes the point finite, with its Euclidean position equal to (x, y).
		this(x, y, 1.0);
	}

	public MutableHomogeneousPoint3D(MutableHomogeneousPoint3D other) {
		this(other.x, other.y, other.w);
	}

	public MutableHomogeneousPoint3D(HomogeneousPoint2 point) {
		this(point.getX(), point.getY(), point.getW());
	}

	public MutableHomogeneousPoint3D(PlanePoint point) {
		this(point.getX(), point.getY(), 1.0);
	}

	@Override
	public void setCoord(Axis which, double d) {
		// Z is not a component of this point, so setting it throws.
		switch (which) {
			case X:
				this.x = d;
				break;
			case Y:
				this.y = d;
				break;
			case W:
				this.w = d;
				break;
			default:
				throw new IllegalArgumentException("coordinate "+which+" is not allowed!");
		}
	}

	@Override
	public void set(Coord pt) {
		this.x = pt.get(Axis.X);
		this.y = pt.get(Axis.Y);
		// Reads W through get(Axis), so the source must support that axis.
		this.w = pt.get(Axis.W);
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
	public double getW() {
		return this.w;
	}

	@Override
	public boolean isAtInfinity() {
		// w exactly 0 means a point at infinity; a tiny nonzero w still counts as finite.
		return this.w == 0;
	}

	/**
	 * Adds the x, y and w components of a vector to this point.
	 *
	 * @param vector delta vector to add.
	 * @see #set(Coord)
	 */
	public MutableHomogeneousPoint3D add(HomogeneousPoint2 vector) {
		this.x += vector.getX();
		this.y += vector.getY();
		// w is added too, so adding vectors with w = 1 raises w.
		this.w += vector.getW();
		return this;
	}

	/**
	 * Adds the given deltas to the components of this point.
	 *
	 * @param dx delta x.
	 * @param dy delta y.
	 * @param dw delta w.
	 * @see #set(Coord)
	 */
	public void add(double dx, double dy, double dw) {
		this.x += dx;
		this.y += dy;
		this.w += dw;
	}

	@Override
	public HomogeneousPoint2 scale(double coord) {
		// Scaling every component, w included, gives a new object for the same projective point;
		// this point is left unchanged.
		return new MutableHomogeneousPoint3D(
				this.x * coord,
				this.y * coord,
				this.w * coord);
	}

	/**
	 * Changes this point in place; scaling by 0 makes w zero and so makes the point at infinity.
	 */
	public void scaleBy(double coord) {
		this.x *= coord;
		this.y *= coord;
		this.w *= coord;
	}
	
	@Override
	public Object clone() {
		try {
			// Cloneable is implemented, so clone() cannot throw here.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
