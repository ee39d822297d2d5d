/*
 * Adds a stored w component to the 3D coordinate, so get(W) now reads getW instead of a fixed 1.
 * isFinite needs all four components to be finite. The static hash and coordsEqual helpers include
 * w as well. Because a Coord4D is a Coord3D, the inherited toCoord3D returns the object itself;
 * only the NAN and ZERO constants map to the Coord3D constants.
 */
package unnamed;

import java.util.Objects;

/**
 * A {@code Coord4D} is a coordinate with x, y, z and w components.
 */
public interface Coord4D extends Coord3D {
	ListLike<Axis> AXES = Axis.AXES_4D;
	IdentityEquivalence<Coord4D> FACTORY = Geometries::identityOf;
	/**
	 * Every getter and get return NaN here, and isFinite is always false. toCoord3D drops w and
	 * hands back Coord3D.NAN.
	 */
	Coord4D NAN = new Coord4D() {
		@Override
		public double getW() {
			return Double.NaN;
		}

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
		public boolean isFinite() {
			return false;
		}

		@Override
		public double get(Axis coord) {
			return Double.NaN;
		}

		@Override
		public Coord3D toCoord3D() {
			return Coord3D.NAN;
		}
	};
	Coord4D ZERO = new Coord4D() {
		@Override
		public double getW() {
			return 0;
		}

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
		public boolean isFinite() {
			return true;
		}

		@Override
		public double get(Axis coord) {
			return 0;
		}

		@Override
		public Coord3D toCoord3D() {
			return Coord3D.ZERO;
		}
	};

	/**
	 * The weight component; Coord2D and Coord3D report 1 for this axis instead of storing it.
	 */
	double getW();

	@Override
	default boolean isFinite() {
		return NumberUtil.isFinite(this.getX()) &&
				NumberUtil.isFinite(this.getY()) &&
				NumberUtil.isFinite(this.getZ()) &&
				NumberUtil.isFinite(this.getW());
	}

	@Override
	default double get(Axis coord) {
		// X, Y, Z and W each map to their getter. Any other Axis value throws
		// IllegalArgumentException, and a null axis fails in the switch itself.
		switch (coord) {
			case X:
				return this.getX();
			case Y:
				return this.getY();
			case Z:
				return this.getZ();
			case W:
				return this.getW();
			default:
				throw new IllegalArgumentException("Unexpected coordinate " + coord);
		}
	}

	static int hash(Coord4D coord) {
		return Objects.hash(
				DoubleUtil.normalize(coord.getX()),
				DoubleUtil.normalize(coord.getY()),
				DoubleUtil.normalize(coord.getZ()),
				DoubleUtil.normalize(coord.getW()));
	}

	static boolean coordsEqual(Coord4D coord, Object o) {
		if (coord == o)
			return true;

		// Only another Coord4D can be equal, and its four components are compared with
		// DoubleUtil.approxEquals.
		if (!(o instanceof Coord4D))
			return false;

		Coord4D coord2D = (Coord4D) o;
		return  DoubleUtil.approxEquals(coord.getX(), coord2D.getX()) &&
				DoubleUtil.approxEquals(coord.getY(), coord2D.getY()) &&
				DoubleUtil.approxEquals(coord.getZ(), coord2D.getZ()) &&
				DoubleUtil.approxEquals(coord.getW(), coord2D.getW());
	}
}
