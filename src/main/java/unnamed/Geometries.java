package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A collection of useful geometry-related functions.
 */
public class Geometries {
	/**
	 * Not read by any method in this class.
	 */
	private static final Axis[] AXES_2 = {Axis.X, Axis.Y};
	private static final Axis[] AXES_3 = {Axis.X, Axis.Y, Axis.Z};
	private static final Axis[] AXES_4 = {Axis.X, Axis.Y, Axis.Z, Axis.W};

	/**
	 * A standard {@code ComposableFunction} that converts 2D points to 3D points.
	 */
	public static final ComposableFunction<Point3, PlanePoint> point23ToPoint3 = PlanePoint::toPoint3;

	/**
	 * A standard {@code ComposableFunction} that converts 2D vectors to 3D vectors.
	 */
	public static final ComposableFunction<Vector3D, Vector2> vector2ToVector3 = Vector2::toVector3;

	public static Affine2D rotation2D(double angle) {
		return Affine2D.rotation(Angle.fromRadians(angle));
	}

	public static Affine2D rotation2D(Angle angle) {
		return Affine2D.rotation(angle);
	}

	public static Affine2D uniformScaling2D(double scale) {
		return Affine2D.uniformScale(scale);
	}

	public static Affine2D translation2D(double x, double y) {
		return Affine2D.translation(x, y);
	}

	public static Affine2D translation2D(Coord2D offset) {
		return Affine2D.translation(offset);
	}


	public static Transform scaling(double x, double y, double z) {
		return Transform.scaling(x, y, z);
	}

	public static Transform uniformScaling(double scale) {
		return Transform.uniformScale(scale);
	}

	public static Transform rotation(double angle) {
		return Transform.rotation(Angle.fromRadians(angle));
	}

	public static Transform rotationFrom(Angle angle) {
		return Transform.rotation(angle);
	}

	/**
	 * Create a translation.
	 *
	 * @param x the x component of translation to add to the identity matrix
	 * @param y the y component of translation to add to the identity matrix
	 * @param z the z component of translation to add to the identity matrix
	 * @return a translation transformation
	 */
	/**
	 * Returns the transform from eye-local coordinates, whose origin is the eye, to coordinates
	 * based at the back clipping plane the given distance behind it.
	 */
	public static Transform elToEbConverter(double backClipDistance) {
		// A point at eye-local z ends up at z + backClipDistance.
		return Transform.translation(0, 0, backClipDistance);
	}

	public static Transform translation(double x, double y, double z) {
		return Transform.translation(x, y, z);
	}

	public static Transform translation(Coord2D offset) {
		return Transform.translation(offset.toCoord3D());
	}

	public static Transform translation(Coord3D offset) {
		return Transform.translation(offset);
	}

	public static Transform inverseTranslation(Coord3D offset) {
		// Negates every component, so composing the result with translation(offset) gives the
		// identity.
		return translation(-offset.getX(), -offset.getY(), -offset.getZ());
	}

	/**
	 * Check whether two points fall within a certain tolerance of each other
	 * once projected onto a subset of their axes.
	 *
	 * @param axes the axes onto which to project the points
	 * @param a    a point instance
	 * @param b    another point instance
	 * @return true if the absolute value of the difference of each variable is within fuzz
	 */
	public static boolean withinTolerance(Iterable<Axis> axes, Coord a, Coord b, double fuzz) {
		// The same reference, including both null, counts as within tolerance. Each axis is
		// checked separately, so the test is a box, not a sphere: with fuzz 0.1, differences of
		// 0.08 and 0.09 pass although their distance is about 0.12. Empty axes give true.
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		for (Axis axis : axes) {
			double value1 = a.get(axis);
			double value2 = b.get(axis);
			if (Math.abs(value1 - value2) > fuzz) {
				return false;
			}
		}
		return true;
	}

	public static boolean equal(Coord2D p1, Coord2D p2) {
		// && binds tighter than ||. Both null gives true; exactly one null gives false.
		return p1 == p2 || p1 != null && p2 != null
				&& DoubleUtil.areEqual(p1.getX(), p2.getX())
				&& DoubleUtil.areEqual(p1.getY(), p2.getY());
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean pointsEqual(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean pointsEqual(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean samePoint(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean samePoint(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean isSamePoint(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean isSamePoint(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean areEqual(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean areEqual(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean coordsEqual(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean coordsEqual(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean equalCoords(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean equalCoords(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean equalPoints(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean equalPoints(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean samePosition(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean samePosition(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean pointsCoincide(Coord2D p1, Coord2D p2) {
		return equal(p1, p2);
	}

	/**
	 * Same as {@link #equal(Coord3D, Coord3D)}.
	 */
	public static boolean pointsCoincide(Coord3D p1, Coord3D p2) {
		return equal(p1, p2);
	}

	/**
	 * Tells whether the coordinates differ; the opposite of {@link #equal(Coord2D, Coord2D)}.
	 */
	public static boolean differsFrom(Coord2D p1, Coord2D p2) {
		return !equal(p1, p2);
	}

	/**
	 * Returns the point halfway between the two points.
	 */
	public static Point3 center(Coord3D a, Coord3D b) {
		// For (0,0,0) and (2,4,6) this gives (1,2,3).
		return new Point3Impl(0.5 * (a.getX() + b.getX()), 0.5 * (a.getY() + b.getY()), 0.5 * (a.getZ() + b.getZ()));
	}

	/**
	 * Returns an unchanging point of the coordinates.
	 */
	public static Point3 toPoint(Coord3D c) {
		return new Point3Impl(c);
	}

	/**
	 * Returns the vector of the coordinates.
	 */
	public static Vector3D vector(double x, double y, double z) {
		return Vector3D.of(x, y, z);
	}

	/**
	 * Returns the uniform scaling by the factor.
	 */
	public static Transform scale(double factor) {
		return Transform.scaling(factor);
	}

	/**
	 * Returns the translation that moves the origin to the point.
	 */
	public static Transform toTransform(Coord3D p) {
		return Transform.translation(p);
	}

	/**
	 * Returns the translation that moves the origin to the point.
	 */
	public static Transform translationTo(Coord3D p) {
		return Transform.translation(p);
	}

	/**
	 * Returns the translation that moves the point to the origin.
	 */
	public static Transform translationFrom(Coord3D p) {
		return Transform.translation(-p.getX(), -p.getY(), -p.getZ());
	}

	/**
	 * Returns the transformation from the object coordinate system of the normal (x, y, z) into
	 * world coordinates.
	 */
	public static Transform fromAxes(double x, double y, double z) {
		return Transform.rotation(Vector3D.of(x, y, z));
	}

	/**
	 * Returns the transformation from the object coordinate system of the upward direction, lifted
	 * by the elevation along it, into world coordinates.
	 */
	public static Transform buildTransform(Vector3D upward, double elevation) {
		return Transform.rotation(upward).concatenate(Transform.translationZ(elevation));
	}

	/**
	 * Same as {@link #buildTransform(Vector3D, double)}.
	 */
	public static Transform buildTransformFromNormal(Vector3D normal, double elevation) {
		return buildTransform(normal, elevation);
	}

	public static boolean near(Coord2D p1, Coord2D p2, double r) {
		// Squared distances avoid a square root and make the sign of r irrelevant. The bound is
		// inclusive: (0,0) and (3,4) with r = 5 give 25 <= 25, which is near.
		if (p1 == p2) {
			return true;
		}
		if (p1 == null || p2 == null) {
			return false;
		}
		double dx = p1.getX() - p2.getX();
		double dy = p1.getY() - p2.getY();
		return dx * dx + dy * dy <= r * r;
	}

	public static boolean equal(Coord3D p1, Coord3D p2) {
		return p1 == p2 || p1 != null && p2 != null
				&& DoubleUtil.areEqual(p1.getX(), p2.getX())
				&& DoubleUtil.areEqual(p1.getY(), p2.getY())
				&& DoubleUtil.areEqual(p1.getZ(), p2.getZ());
	}

	public static boolean near(Coord3D p1, Coord3D p2, double r) {
		if (p1 == p2) {
			return true;
		}
		if (p1 == null || p2 == null) {
			return false;
		}
		double dx = p1.getX() - p2.getX();
		double dy = p1.getY() - p2.getY();
		double dz = p1.getZ() - p2.getZ();
		return dx * dx + dy * dy + dz * dz <= r * r;
	}

	public static boolean equal(Coord4D p1, Coord4D p2) {
		// Unlike the 2D and 3D overloads, this compares components with exact ==.
		return p1 == null
				? p2 == null
				: p2 != null &&
				p1.getX() == p2.getX() &&
				p1.getY() == p2.getY() &&
				p1.getZ() == p2.getZ() &&
				p1.getW() == p2.getW();
	}

	/**
	 * Determine the (proper) rotation matrix between two vectors.
	 *
	 * @param src the source direction vector
	 * @param dst the target direction vector for the rotation operation
	 * @return a rotation matrix for a rotation between the source and target vectors
	 */
	/**
	 * Tells whether the two references are the same object.
	 */
	public static boolean identityOf(Object a, Object b) {
		return a == b;
	}

	/**
	 * Builds the rotation by the angle between src and dst about their common normal. With v the
	 * unit axis, c the cosine, s the sine and t = 1 - c, the rows below are the axis-angle matrix.
	 * For src = x and dst = y it gives rows (0,-1,0), (1,0,0), (0,0,1), which maps x onto y.
	 */
	public static Transform rotationBetween(Vector3D src, Vector3D dst) {
		Vector3D a = src.normalize();
		Vector3D b = dst.normalize();
		Vector3D v = a.cross(b).normalize();
		double c = a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ();
		// A zero axis means the vectors are parallel. Same direction needs no turn. Opposite
		// directions leave the axis undefined, so one is chosen.
		if (equal((Coord3D) v, (Coord3D) Vector3D.ZERO)) {
			if (c > 0) {
				return Transform.IDENTITY; // a and b point the same way
			}
			// a and b are opposite: half-turn about an axis perpendicular to a
			v = Math.abs(a.getX()) < 0.015625 && Math.abs(a.getY()) < 0.015625
					? Vector3D.of(a.getZ(), 0, -a.getX()) : Vector3D.of(-a.getY(), a.getX(), 0);
			v = v.normalize();
		}
		// The length of the cross product of two unit vectors is the sine of their angle. In the
		// opposite case s is about 0, c = -1 and t = 2, so the matrix is 2vvᵀ - I, a half turn.
		double s = a.cross(b).length();
		double t = 1 - c;
		double x = v.getX(), y = v.getY(), z = v.getZ();
		// rotation matrix
		return Transform.ofRowMajor(
				t * x * x + c, t * x * y - s * z, t * x * z + s * y,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c
		);
	}

	public static Transform fromAffine2D(Affine2D affine) {
		// The plane maps into space at z = 0; z itself is left unchanged.
		return Transform.affine(affine.getM00(), affine.getM01(), 0, affine.getM02(),
				affine.getM10(), affine.getM11(), 0, affine.getM12(),
				0, 0, 1, 0);
	}

	public static Affine2D toAffine2D(Transform transform) {
		return new AffineTransform2(transform);
	}

	/**
	 * Create a rotation whose z axis is aligned with the given direction.
	 *
	 * @param w the direction
	 * @return a rotation matrix with w as its z axis
	 */
	public static Transform alignTo(Vector3D w) {
		return alignTo(w, 0);
	}

	public static Transform alignTo(Vector3D w, double translateZ) {
		// The core methods build the frame from w's components and need a unit vector.
		Vector3D w1 = w.normalize();
		return alignToCore(w1, translateZ);
	}

	public static Transform alignFrom(Vector3D w, double translateZ) {
		Vector3D w1 = w.normalize();
		return alignFromCore(w1, translateZ);
	}

	public static Transform alignFrom(Vector3D w) {
		return alignFrom(w, 0);
	}


	/**
	 * Create an alignment to the specified {@code vector} using translateZ
	 *
	 * @param w          the normalized alignment vector
	 * @param translateZ translation along w, not applied if == 0.
	 * @return a transform for alignment along the specified vector
	 */
	private static Transform alignToCore(Vector3D w, double translateZ) {
		// already aligned with the z axis
		if (equal((Coord3D) w, (Coord3D) Vector3D.UNIT_Z)) {
			// Exact alignment takes a shortcut. Without a translation the result is the identity.
			return translateZ == 0 ? Transform.IDENTITY : Transform.translation(0, 0, translateZ);
		}
		double wx = w.getX();
		double wy = w.getY();
		double wz = w.getZ();
		// pick a helper vector perpendicular to w, avoiding a near-zero result when w is close to the z axis
		Vector3D u;
		// Same helper choice as in rotationBetween. Near the z axis (-wy, wx, 0) would be almost
		// zero, so (wz, 0, -wx) is used instead; both are perpendicular to w.
		if (Math.abs(wx) < 0.015625
				&& Math.abs(wy) < 0.015625) {
			u = new MutableVector3D(wz, 0, -wx);
		} else {
			u = new MutableVector3D(-wy, wx, 0);
		}
		u = u.normalize();
		// w and u are perpendicular unit vectors, so w × u completes the frame. The matrix columns
		// are u, v, w, which carries local z onto w.
		Vector3D v = w.cross(u);
		// rotation matrix
		return translateZ == 0
				? Transform.ofRowMajor(
				u.getX(), v.getX(), wx,
				u.getY(), v.getY(), wy,
				u.getZ(), v.getZ(), wz)
				: Transform.ofRowMajor(
				u.getX(), v.getX(), wx, wx * translateZ,
				u.getY(), v.getY(), wy, wy * translateZ,
				u.getZ(), v.getZ(), wz, wz * translateZ);

	}

	/**
	 * This is the inverse of alignToCore, with rows u, v, w, the transpose of its rotation.
	 * Undoing p → Rp + w·d gives Rᵀq - Rᵀw·d = Rᵀq - d·z, hence -translateZ in the last row. With
	 * w = z it yields the identity.
	 */
	private static Transform alignFromCore(Vector3D w, double translateZ) {
		double wx = w.getX();
		double wy = w.getY();
		double wz = w.getZ();
		// pick a helper vector perpendicular to w, avoiding a near-zero result when w is close to the z axis
		Vector3D u;
		if (Math.abs(wx) < 0.015625
				&& Math.abs(wy) < 0.015625) {
			u = new MutableVector3D(wz, 0, -wx);
		} else {
			u = new MutableVector3D(-wy, wx, 0);
		}
		u = u.normalize();
		Vector3D v = w.cross(u);
		// rotation matrix
		return translateZ == 0
				? Transform.ofRowMajor(
				u.getX(), u.getY(), u.getZ(),
				v.getX(), v.getY(), v.getZ(),
				wx, wy, wz)
				: Transform.ofRowMajor(
				u.getX(), u.getY(), u.getZ(), 0,
				v.getX(), v.getY(), v.getZ(), 0,
				wx, wy, wz, -translateZ);
	}

	/**
	 * Create the alignment rotation for the specified direction as a simplified 3x3 matrix.
	 *
	 * @param t the direction vector
	 * @return the simplified alignment matrix
	 */
	public static Transform lookAt(Vector3D t) {
		Transform rhs = alignTo(t);
		return new Matrix3x3(rhs).simplify();
	}

	/**
	 * Compute the centroid of a set of vertices.
	 *
	 * @param points an array of point objects
	 * @return the centroid of the set of vertices
	 */
	public static Point3 centroid(Point3... points) {
		return centroid(Lists.asList(points));
	}

	/**
	 * Compute the centroid of a set of vertices.
	 *
	 * @param points a collection containing non-null points
	 * @return the centroid of the set of vertices
	 */
	public static Point3 centroid(Collection<Point3> points) {
		return centroid(Countable.fromCollection(points));
	}

	/**
	 * Compute the centroid of a list of vertices.
	 * The contract is that non-empty list in the argument does not contain any null objects.
	 *
	 * @param points a list of points
	 * @return the centroid of the list of points
	 */
	public static Point3 centroid(Countable<Point3> points) {
		if (points.isEmpty()) {
			// Returning UNDEFINED avoids dividing by a zero size.
			return Point3.UNDEFINED; // can't technically compute the centroid of the empty set
		}
		// For (0,0,0), (3,0,0) and (0,3,0) the factor is 1/3 and the sum is (3,3,0), giving
		// (1,1,0).
		double factor = 1 / (double) points.size();
		Point3D centroid = new Point3D();
		for (Point3 point : points) {
			// next line assumes there are no null points
			centroid.add((Coord3D) point);
		}
		// factor out the size division to limit the number of floating point operations
		return new Point3Impl(factor * centroid.getX(), factor * centroid.getY(), factor * centroid.getZ());
	}

	public static Angle angleBetween(Vector3D a, Vector3D b) {
		Vector3D w1 = a.normalize();
		Vector3D w2 = b.normalize();
		// atan2(|a×b|, a·b) avoids acos, stays accurate near 0 and π and needs no clamping. The
		// sine term is never negative, so the angle lies in [0, π].
		return Angle.fromRadians(Math.atan2(w1.cross(w2).length(),
				w1.getX() * w2.getX() + w1.getY() * w2.getY() + w1.getZ() * w2.getZ()));
	}

	public static double square(double x) {
		return x*x;
	}

	public static double lengthSquared(Coord2D x) {
		return square(x.getX()) + square(x.getY());
	}

	public static String formatPoint(PlanePoint point) {
		return PlanePoint.formatPoint(point);
	}

	/**
	 * Formats the coordinates as {@code <x,y>}.
	 */
	public static String formatCoord2D(Coord2D c) {
		// Uses Double.toString, so (1,2) becomes "<1.0,2.0>".
		return "<" + c.getX() + ',' + c.getY() + '>';
	}

	public static String formatVector(Vector2 vector) {
		return Vector2.formatVector(vector);
	}

	public static Bounds3D transform(Transform t, Bounds3D box) {
		// Both early exits return copy(), unlike transformBounds, which returns the same invalid
		// instance.
		if (!box.isValid() || t.isIdentity()) {
			return box.copy();
		}
		Sink3D build = new Bounds3DBuilder();
		Point3D point = new Point3D();
		// Bounding the transformed corners can enlarge the box under rotation: a unit square
		// turned 45° becomes a box of side √2.
		for (Point3 v : corners(box)) {
			point.set(v);
			t.transform(point);
			build.add(point);
		}
		return build;
	}

	public static BoundingBox transform(Affine2D affine, BoundingBox box) {
		if (!box.isValid() || affine.isIdentity()) {
			return box.copy();
		}
		PathSink build = new BoundsBuilder();
		MutablePoint v = new MutablePoint();
		for (PlanePoint vv : corners(box)) {
			v.set((Coord2D) vv);
			affine.transform(v);
			build.add(v);
		}
		return build;
	}

	/**
	 * Axes with min equal to max are collapsed, so there are no duplicate corners. A solid gives
	 * 8, a flat box 4, a segment 2 and a point 1. x varies fastest, then y, then z; min comes
	 * first and max last.
	 */
	public static List<Point3> corners(Bounds3D box) {
		if (!box.isValid()) {
			return Collections.emptyList();
		}
		List<Point3> l = new ArrayList<>(8);
		Point3 min = box.getMin();
		Point3 max = box.getMax();
		boolean varyInX = min.getX() != max.getX();
		boolean varyInY = min.getY() != max.getY();
		boolean varyInZ = min.getZ() != max.getZ();
		if (varyInX) {
			if (varyInY) {
				if (varyInZ) {
					l.add(min);
					l.add(new Point3Impl(max.getX(), min.getY(), min.getZ()));
					l.add(new Point3Impl(min.getX(), max.getY(), min.getZ()));
					l.add(new Point3Impl(max.getX(), max.getY(), min.getZ()));
					l.add(new Point3Impl(min.getX(), min.getY(), max.getZ()));
					l.add(new Point3Impl(max.getX(), min.getY(), max.getZ()));
					l.add(new Point3Impl(min.getX(), max.getY(), max.getZ()));
					l.add(max);
				} else {
					l.add(min);
					l.add(new Point3Impl(max.getX(), min.getY(), min.getZ()));
					l.add(new Point3Impl(min.getX(), max.getY(), min.getZ()));
					l.add(max);
				}
			} else {
				if (varyInZ) {
					l.add(min);
					l.add(new Point3Impl(max.getX(), min.getY(), min.getZ()));
					l.add(new Point3Impl(min.getX(), min.getY(), max.getZ()));
					l.add(max);
				} else {
					l.add(min);
					l.add(max);
				}
			}
		} else {
			if (varyInY) {
				if (varyInZ) {
					l.add(min);
					l.add(new Point3Impl(min.getX(), max.getY(), min.getZ()));
					l.add(new Point3Impl(min.getX(), min.getY(), max.getZ()));
					l.add(max);
				} else {
					l.add(min);
					l.add(max);
				}
			} else {
				if (varyInZ) {
					l.add(min);
					l.add(max);
				} else {
					l.add(min);
				}
			}
		}
		return l;
	}

	public static List<PlanePoint> corners(BoundingBox box) {
		if (!box.isValid()) {
			return Collections.emptyList();
		}
		List<PlanePoint> l = new ArrayList<>(4);
		PlanePoint min = box.getMin();
		PlanePoint max = box.getMax();
		boolean varyInX = min.getX() != max.getX();
		boolean varyInY = min.getY() != max.getY();
		if (varyInX) {
			if (varyInY) {
				l.add(min);
				l.add(new PlanePointImpl(max.getX(), min.getY()));
				l.add(new PlanePointImpl(min.getX(), max.getY()));
				l.add(max);
			} else {
				l.add(min);
				l.add(max);
			}
		} else {
			if (varyInY) {
				l.add(min);
				l.add(max);
			} else {
				l.add(min);
			}
		}
		return l;
	}

	/** Returns the uniform scaling by the factor. */
	public static Transform uniformScale(double factor) {
		return Transform.scaling(factor);
	}

	/** Tells whether the points lie at most epsilon apart. */
	public static boolean isClose(Point3 a, Point3 b, double epsilon) {
		// Unlike near, null points are not accepted. The bound is inclusive.
		final double dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
		return dx * dx + dy * dy + dz * dz <= epsilon * epsilon;
	}

	/** Returns the rotation that turns the z axis into the direction of the axis. */
	public static Transform rotateZTo(Vector3D axis) {
		return Transform.rotation(axis);
	}

	/** Returns the rotation that turns the direction of the axis into the z axis. */
	public static Transform rotateToZ(Vector3D axis) {
		// For a rotation matrix the transpose is the inverse.
		return rotateZTo(axis).getTranspose();
	}

	/** Returns the eight corners of the box. */
	public static List<Point3> pointsOf(Bounds3D box) {
		// Bit 1 of i picks x, bit 2 picks y, bit 4 picks z: i = 5 gives (maxX, minY, maxZ). There
		// are always 8 points, with repeats for flat boxes, and validity is not checked.
		final List<Point3> corners = new ArrayList<>(8);
		for (int i = 0; i < 8; i++) {
			corners.add(new Point3Impl((i & 1) == 0 ? box.getMinX() : box.getMaxX(),
					(i & 2) == 0 ? box.getMinY() : box.getMaxY(),
					(i & 4) == 0 ? box.getMinZ() : box.getMaxZ()));
		}
		return corners;
	}

	/** Returns the box around the transformed corners of the box; an invalid box stays as it is. */
	public static Bounds3D transformBounds(Transform transform, Bounds3D box) {
		if (!box.isValid()) {
			return box;
		}
		// Starting at the infinities lets the first corner set both bounds.
		double x0 = Double.POSITIVE_INFINITY, y0 = x0, z0 = x0;
		double x1 = Double.NEGATIVE_INFINITY, y1 = x1, z1 = x1;
		for (Point3 corner : pointsOf(box)) {
			final Point3 p = transform.transformPoint(corner);
			x0 = Math.min(x0, p.getX());
			y0 = Math.min(y0, p.getY());
			z0 = Math.min(z0, p.getZ());
			x1 = Math.max(x1, p.getX());
			y1 = Math.max(y1, p.getY());
			z1 = Math.max(z1, p.getZ());
		}
		return Bounds3D.of(new Point3Impl(x0, y0, z0), new Point3Impl(x1, y1, z1));
	}

	/**
	 * Tells whether a curve span is usable: both of its end points have finite coordinates on every
	 * considered axis, and the tolerance, which callers scale with the size of the curve, is above
	 * zero, so the curve does not collapse into a single point.
	 */
	public static boolean isValidSpan(Iterable<Axis> axes, Coord start, Coord end, double tolerance) {
		for (Axis axis : axes) {
			if (!Double.isFinite(start.get(axis)) || !Double.isFinite(end.get(axis))) {
				return false;
			}
		}
		// With empty axes only the tolerance is checked. A NaN tolerance gives false.
		return tolerance > 0;
	}

	/**
	 * Tells whether the distance between the two points in the plane is below the tolerance, so the
	 * segment between them can be left out.
	 */
	public static boolean isNegligible(PlanePoint start, PlanePoint end, double tolerance) {
		// hypot avoids overflow in the squares. The test is strict, so a tolerance of 0 never
		// makes a segment negligible.
		return Math.hypot(end.getX() - start.getX(), end.getY() - start.getY()) < tolerance;
	}

	/** Tells whether the 3D vector has the x and y of the 2D one and no z part. */
	public static boolean isSameVector(Coord2D v2, Vector3D v3) {
		// Exact comparison, with no tolerance.
		return v2.getX() == v3.getX() && v2.getY() == v3.getY() && v3.getZ() == 0;
	}
}
