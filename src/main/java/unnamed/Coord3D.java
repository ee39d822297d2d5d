/*
 * Extends the 2D coordinate with a z component and supplies NAN and ZERO constants. Its get routes
 * Z to getZ and every other axis to the Coord2D default. Static hash and coordsEqual helpers cover
 * all three components.
 */
package unnamed;

import java.util.Objects;

public interface Coord3D extends Coord2D {
	ListLike<Axis> AXES = Axis.AXES_3D;
	IdentityEquivalence<Coord3D> FACTORY = Geometries::identityOf;
	/**
	 * Overrides get so that every axis, W included, yields NaN instead of the inherited weight of
	 * 1, and isFinite is always false.
	 */
	Coord3D NAN = new Coord3D() {
		@Override
		public double getZ() {
			return Double.NaN;
		}

		@Override
		public double getX() {
			return Double.NaN;
		}

		@Override
		public double getY() {
			return Double.NaN;
		}

		@Override
		public double get(Axis coord) {
			return Double.NaN;
		}

		@Override
		public boolean isFinite() {
			return false;
		}

		@Override
		public Coord3D toCoord3D() {
			return this;
		}
	};
	Coord3D ZERO = new Coord3D() {
		@Override
		public double getZ() {
			return 0;
		}

		@Override
		public double getX() {
			return 0;
		}

		@Override
		public double getY() {
			return 0;
		}

		@Override
		public double get(Axis coord) {
			return 0;
		}

		@Override
		public boolean isFinite() {
			return true;
		}

		@Override
		public Coord3D toCoord3D() {
			return this;
		}
	};

	double getZ();

	/**
	 * Returns the coordinate of the axis: x, y, z and 1 for the weight w.
	 */
	@Override
	default double get(Axis axis) {
		// For a point (2, 3, 5), get(Z) returns 5, while get(W) falls through to Coord2D and
		// returns 1.
		return axis == Axis.Z ? getZ() : Coord2D.super.get(axis);
	}

	@Override
	default Coord3D toCoord3D() {
		return this;
	}

	@Override
	default boolean isFinite() {
		return NumberUtil.isFinite(this.getX()) &&
				NumberUtil.isFinite(this.getY()) &&
				NumberUtil.isFinite(this.getZ());
	}

	/**
	 * Each component goes through DoubleUtil.normalize before Objects.hash.
	 */
	static int hash(Coord3D coord) {
		return Objects.hash(
				DoubleUtil.normalize(coord.getX()),
				DoubleUtil.normalize(coord.getY()),
				DoubleUtil.normalize(coord.getZ()));
	}

	static boolean coordsEqual(Coord3D coord, Object o) {
		if (coord == o)
			return true;

		// Requires a Coord3D, so a plain Coord2D never equals a Coord3D, even when z is 0.
		if (!(o instanceof Coord3D))
			return false;

		Coord3D coord2D = (Coord3D) o;
		return  DoubleUtil.approxEquals(coord.getX(), coord2D.getX()) &&
				DoubleUtil.approxEquals(coord.getY(), coord2D.getY()) &&
				DoubleUtil.approxEquals(coord.getZ(), coord2D.getZ());
	}
}
