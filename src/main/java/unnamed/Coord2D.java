package unnamed;

import java.util.Objects;

/**
 * A Coordinate is a point in some Euclidean space.
 *
 */
public interface Coord2D extends Coord {
	ListLike<Axis> AXES = Axis.AXES_2D;
	IdentityEquivalence<Coord2D> FACTORY = Geometries::identityOf;
	/**
	 * Every getter returns NaN and isFinite() is false, so this is a value that never counts as
	 * finite.
	 */
	Coord2D NAN = new Coord2D() {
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
            return Coord3D.NAN;
        }
    };
	Coord2D ZERO = new Coord2D() {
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
            return Coord3D.ZERO;
        }
    };

	/**
	 * Returns the first coordinate (similar to
	 * {@code get({@link Axis#X})}).
	 *
	 * @return the first coordinate
	 */
	double getX();

	/**
	 * Returns the second coordinate (similar to
	 * {@code get({@link Axis#Y})}).
	 *
	 * @return the second coordinate
	 */
	double getY();

	/**
	 * Returns the coordinate of the axis: x, y, 0 for z and 1 for the weight w.
	 */
	default double get(Axis axis) {
		switch (axis) {
		case X:
			return getX();
		case Y:
			return getY();
		case Z:
			return 0;
		default:
			return 1;
		}
	}

	/**
	 * Returns this coordinate in 3D, with z = 0.
	 */
	default Coord3D toCoord3D() {
		final Coord2D c = this;
		return new Coord3D() {
			@Override
			public double getX() {
				return c.getX();
			}

			@Override
			public double getY() {
				return c.getY();
			}

			@Override
			public double getZ() {
				return 0;
			}
		};
	}

	default boolean isFinite() {
		// Both coordinates must be finite; one NaN or infinity makes the point not finite.
		return NumberUtil.isFinite(this.getX()) &&
				NumberUtil.isFinite(this.getY());
	}

	static int hash(Coord2D coord) {
		// Coordinates are normalized before hashing, so values that normalize alike hash alike.
		return Objects.hash(
				DoubleUtil.normalize(coord.getX()),
				DoubleUtil.normalize(coord.getY()));
	}

	static boolean coordsEqual(Coord2D coord, Object o) {
		if (coord == o)
			return true;

		// Any Coord2D counts, including subtypes with more coordinates; only x and y are compared.
		if (!(o instanceof Coord2D))
			return false;

		Coord2D coord2D = (Coord2D) o;
		// The comparison is approximate, so two coordinates can be equal here yet hash differently
		// in hash().
		return  DoubleUtil.approxEquals(coord.getX(), coord2D.getX()) &&
				DoubleUtil.approxEquals(coord.getY(), coord2D.getY());
	}
}
