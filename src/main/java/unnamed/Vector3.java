/*
 * An immutable three-component vector. Arithmetic such as scale, add, subtract, cross and multiply
 * always returns a new Vector3, while normalize may return this or ZERO. Conversions from 3D
 * coordinates reuse an existing Vector3, and asVector3 and copy return this instance.
 */
package unnamed;

public final class Vector3 extends Vector3Base implements Vector3D, Cloneable {
	/**
	 * Function to convert a {@link Coord3D} to a {@link Vector3} instance.
	 */
	public static final ComposableFunction<Vector3, Coord3D> FROM_DE = de ->
			de == null ? null : ( de instanceof Vector3 ? (Vector3) de : new Vector3(de));
	/**
	 * Function to convert a {@link Coord2D} to a {@link Vector3} instance.
	 */
	public static final ComposableFunction<Vector3, Coord2D> FROM_DB = de -> de == null ? null : new Vector3(de);


	Vector3() {
		// Reserved for internal use
	}

	public Vector3(Vector4Like v) {
		super(v);
	}

	public Vector3(final Coord3D src) {
		super(src);
	}
	public Vector3(final Coord2D src) {
		super(src);
	}
	public Vector3(final double x, final double y, final double z) {
		super(x, y, z);
	}


	@Override
	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	@Override
	public double lengthSquared() {
		return x * x + y * y + z * z;
	}

	@Override
	public Vector3D normalize() {
		final double d = lengthSquared();
		// A vector of exactly unit length is returned unchanged, and the zero vector yields ZERO
		// instead of dividing by zero. For (3, 4, 0), d is 25 and l is 0.2, giving (0.6, 0.8, 0).
		if (d == 1.) return this;
		if (d == 0.) return ZERO;
		final double l = 1. / Math.sqrt(d);
		return new Vector3(x * l, y * l, z * l);
	}

	@Override
	public Vector3D scale(final double factor) {
		return new Vector3(factor * x, factor * y, factor * z);
	}

	@Override
	public Vector3D add(final Vector3D v2) {
		return new Vector3(x + v2.getX(), y + v2.getY(), z + v2.getZ());
	}

	@Override
	public Vector3D subtract(final Vector3D v2) {
		return new Vector3(x - v2.getX(), y - v2.getY(), z - v2.getZ());
	}

	@Override
	public double dot(final Vector3D v2) {
		return x * v2.getX() + y * v2.getY() + z * v2.getZ();
	}

	@Override
	public Vector3D cross(final Vector3D v2) {
		final double vx = v2.getX();
		final double vy = v2.getY();
		final double vz = v2.getZ();
		// Right-handed component formula: (1, 0, 0) crossed with (0, 1, 0) gives (0·0 − 0·1, 0·0 −
		// 1·0, 1·1 − 0·0) = (0, 0, 1).
		return new Vector3(
				y * vz - z * vy,
				z * vx - x * vz,
				x * vy - y * vx
		);
	}

	@Override
	public Vector3D multiply(final double factor) {
		// Computes the same result as scale.
		return new Vector3(factor * x, factor * y, factor * z);
	}

	@Override
	public String toString() {
		return Vector3D.formatVector(this);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public Vector3 asVector3() {
		return this;
	}

	@Override
	public double get(final Axis coord) {
		switch (coord) {
		case X:
			return x;
		case Y:
			return y;
		case Z:
			return z;
		case W:
			// A vector reports a w component of 0.
			return 0;
		}
		throw new IllegalArgumentException("coord is invalid: " + coord);
	}

	@Override
	public Vector3D copy() {
		// Returns this same instance rather than a new object.
		return asVector3();
	}
}
