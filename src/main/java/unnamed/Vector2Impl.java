package unnamed;

import java.io.Serializable;

public final class Vector2Impl extends Vector2Base implements Vector2, Serializable {
	/**
	 * Function to convert a {@link Coord2D} to a {@link Vector2Impl} instance.
	 * If the given instance is a Vector2Impl the cast is returned,
	 * otherwise a new Vector2Impl instance is created.
	 */
	public static final ComposableFunction<Vector2Impl, Coord2D> FROM_DB = de ->
			de == null ? null : ( de instanceof Vector2Impl ? (Vector2Impl)de : new Vector2Impl(de));
	/**
	 * Function to convert a {@link Coord3D} to a {@link Vector2Impl} instance.
	 */
	public static final ComposableFunction<Vector2Impl, Coord3D> FROM_DE = de -> de == null ? null : new Vector2Impl(de);


	/**
	 * This always gives the zero vector, through the base constructor.
	 */
	Vector2Impl() {
		// Reserved for internal use
	}

	public Vector2Impl(final TupleLike tuple) {
		super(tuple);
	}

	public Vector2Impl(final Coord2D src) {
		super(src);
	}
	public Vector2Impl(final double x, final double y) {
		super(x, y);
	}


	@Override
	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	@Override
	public double lengthSquared() {
		// Skips the square root; enough for comparing lengths.
		return x * x + y * y;
	}

	@Override
	public Vector2 normalize() {
		final double d = lengthSquared();
		// An exact length of 1 returns this vector itself, as it never changes. Zero length has no
		// direction, so it gives Vector2.ZERO rather than dividing by zero.
		if (d == 1.) return this;
		if (d == 0.) return Vector2.ZERO;
		// Example: (3, 4) has d = 25, l = 0.2, giving (0.6, 0.8).
		final double l = 1. / Math.sqrt(d);
		return new Vector2Impl(x * l, y * l);
	}

	@Override
	public Vector2 scale(final double factor) {
		return new Vector2Impl(factor * x, factor * y);
	}

	@Override
	public Vector2 add(final Vector2 other) {
		return new Vector2Impl(x + other.getX(), y + other.getY());
	}

	@Override
	public Vector2 subtract(final Vector2 other) {
		return new Vector2Impl(x - other.getX(), y - other.getY());
	}

	@Override
	public double dot(final Vector2 v2) {
		return x * v2.getX() + y * v2.getY();
	}

	@Override
	public Vector2 scaleBy(final double factor) {
		return new Vector2Impl(factor * x, factor * y);
	}

	@Override
	public double cross(final Vector2 v) {
		// The z part of the 3D cross product; positive when other lies counter-clockwise of this.
		return x * v.getY() - y * v.getX();
	}

	@Override
	public String toString() {
		return Vector2.formatVector(this);
	}

	@Override
	public Vector2Impl resolve() {
		return this;
	}

	@Override
	public double get(final Axis coord) {
		switch (coord) {
		case X:
			return x;
		case Y:
			return y;
		// A 2D vector has no z, and w is 0 as for a direction.
		case Z:
			return 0;
		case W:
			return 0;
		}
		// Reached only for an Axis constant not listed above; a null coord throws
		// NullPointerException at the switch.
		throw new IllegalArgumentException("coord is invalid: " + coord);
	}

	/**
	 * Equality uses Vector2.equalsVector while the hash stays Coord2D.hash; objects equal here
	 * must still hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		return Vector2.equalsVector(this, obj);
	}

	@Override
	public int hashCode() {
		return Coord2D.hash(this);
	}

	@Override
	public MutableVector2 mutableCopy() {
		// A mutable copy, as Vector2 promises; this vector itself never changes.
		return new MutableVector2(this);
	}
}
