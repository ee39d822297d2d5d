package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * Quaternion.
 */
public final class Quaternion implements Coord, Serializable, Cloneable {

	/**
	 * The quaternion components.
	 */
	private double qx, qy, qz, qw;

	/**
	 * Constructor.
	 *
	 *
	 * @param v1 the vector that determines the start
	 * @param v2 the vector that determines the end
	 */
	public Quaternion(final MutableVector3D v1, final MutableVector3D v2) {
		// Both arguments are normalized in place, so the caller's MutableVector3D objects are changed.
		v1.normalize();
		v2.normalize();

		// x, y and z hold the cross product and w the dot product of the unit vectors, giving (sin
		// θ · axis, cos θ) for the angle θ between them; e.g. (1,0,0) and (0,1,0) give (0, 0, 1,
		// 0).
		qx = v1.y * v2.z - v1.z * v2.y;
		qy = v1.z * v2.x - v1.x * v2.z;
		qz = v1.x * v2.y - v1.y * v2.x;
		qw = v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}

	public Quaternion(final Quaternion q) { this(q.qx, q.qy, q.qz, q.qw); }

	/**
	 * Constructor.
	 *
	 *
	 * @param qx   the x-component
	 * @param qy   the y-component
	 * @param qz   the z-component
	 * @param qw   the weight
	 */
	public Quaternion(double qx, double qy, double qz, double qw) {
		this.qx = qx;
		this.qy = qy;
		this.qz = qz;
		this.qw = qw;
	}

	/**
	 * Identity quaternion
	 */
	public Quaternion() { this(0,0,0,1); }

	/**
	 * Returns the Rotation matrix.
	 *
	 * @return the rotation matrix
	 */
	public Matrix3x3 toMatrix() {
		final double norm = qx*qx + qy*qy + qz*qz + qw*qw;

		// A zero quaternion would divide by zero; the default Matrix3x3 is returned instead.
		if (norm == 0) {
			return new Matrix3x3();
		}

		// Dividing by the squared norm lets a non-unit quaternion still produce a rotation matrix;
		// (0,0,0,1) gives s = 2 and the identity matrix.
		final double s = 2.0 / norm;

		final double qxs = qx*s, qys = qy*s, qzs = qz*s;
		final double qwx = qw*qxs, qwy = qw*qys, qwz = qw*qzs;
		final double qxx = qx*qxs, qxy = qx*qys, qxz = qx*qzs;
		final double qyy = qy*qys, qyz = qy*qzs;
		final double qzz = qz*qzs;

		return new Matrix3x3(1.0 - qyy - qzz, qxy - qwz, qxz + qwy,
				             qxy + qwz, 1.0 - qxx - qzz, qyz - qwx,
							 qxz - qwy, qyz + qwx, 1.0 - qxx - qyy);
	}

	/**
	 * Returns the rotation as a matrix.
	 *
	 * @return the rotation matrix
	 */
	public Matrix3x3 toTransform() {
		return toMatrix();
	}

	/**
	 * Returns the rotation as a transformation.
	 *
	 * @return the rotation transformation
	 */
	public Transform getTransform() {
		return toMatrix();
	}

	/**
	 * Returns the rotation that applies this rotation first and then the given one.
	 *
	 * @param next the rotation applied second
	 * @return the combined rotation
	 */
	public Quaternion then(final Quaternion next) {
		return next.multiply(this);
	}

	/**
	 * Normalize the quaternion.
	 */
	public void normalize() {
		final double norm = qx*qx + qy*qy + qz*qz + qw*qw;

		// Skips the zero quaternion, which cannot be scaled to unit length, and one already of
		// norm 1.
		if (norm > 0.0f && norm != 1) {

			final double invNorm = 1.0 / Math.sqrt(norm);
			qx *= invNorm;
			qy *= invNorm;
			qz *= invNorm;
			qw *= invNorm;
		}
	}

	/**
	 * Returns the normalized quaternion.
	 *
	 * @return the normalized quaternion
	 */
	public Quaternion normalized() {
		final Quaternion n = new Quaternion(this);
		n.normalize();
		return n;
	}

	/**
	 * Returns the quaternion as axis-angle group.
	 *
	 * @return the axis-angle representation of the quaternion
	 */
	public Transform toAxisAngle() {

		// Normalizing first keeps qw within [-1, 1] for acos and the square root.
		final Quaternion q = this.normalized();

		final double sqw = Math.sqrt(1 - q.qw * q.qw);
		// A qw of ±1 means no rotation and an undefined axis, so the identity is returned.
		if (sqw == 0) return Transform.IDENTITY;

		// The angle is twice acos(qw); e.g. qw = 0.7071 gives about 90°.
		final Angle angle = Angle.acos(q.qw).multiply(2);
		final double invSqw = 1 / sqw;
		return new Rotation(angle, new Vector3(q.qx * invSqw, q.qy * invSqw, q.qz * invSqw));
	}

	/**
	 * Creates a rotation combining both rotations consecutively (right to left rotation).
	 *
	 * @param result the applied rotation
	 * @return the rotation
	 */
	public Quaternion multiply(final Quaternion result) {

		// Hamilton product this × result, so result is the rotation applied first.
		return new Quaternion(
				qw * result.qx + qx * result.qw + qy * result.qz - qz * result.qy,
				qw * result.qy + qy * result.qw + qz * result.qx - qx * result.qz,
				qw * result.qz + qz * result.qw + qx * result.qy - qy * result.qx,
				qw * result.qw - qx * result.qx - qy * result.qy - qz * result.qz);
	}

	@Override
	public String toString() { return "[#" + qx + "," + qy + "," + qz + "," + qw + "#]";	}

	//.. ensure public visibility
	@Override
	public Object clone() {
		// Cannot fail since the class implements Cloneable.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Quaternion that = (Quaternion) obj;
		// Components compare approximately, not exactly.
		return DoubleUtil.approxEquals(that.qw, qw) &&
				DoubleUtil.approxEquals(that.qx, qx) &&
				DoubleUtil.approxEquals(that.qy, qy) &&
		        DoubleUtil.approxEquals(that.qz, qz);
	}

	@Override
	public int hashCode() {
		return Objects.hash(DoubleUtil.hash(qw), DoubleUtil.hash(qx), DoubleUtil.hash(qy), DoubleUtil.hash(qz));
	}

	@Override
	public double get(Axis axis) {
		switch(axis) {
			case X:
				return qx;
			case Y:
				return qy;
			case Z:
				return qz;
			case W:
				return qw;
		}
		throw new IllegalArgumentException("coord is invalid: " + axis);
	}

	/**
	 * Creates a rotation from euler angles.
	 *
	 * @param x x angle
	 * @param y y angle
	 * @param z z angle
	 * @return the generated rotation
	 */
	public static Quaternion fromEuler(final double x, final double y, final double z) {
		// Quaternion components use half angles.
		final double cX = Math.cos(0.5 * x), sX = Math.sin(0.5 * x);
		final double cY = Math.cos(0.5 * y), sY = Math.sin(0.5 * y);
		final double cZ = Math.cos(0.5 * z), sZ = Math.sin(0.5 * z);

		return new Quaternion(
				sZ * sY * cX + cZ * cY * sX,
				sZ * cY * cX + cZ * sY * sX,
				cZ * sY * cX - sZ * cY * sX,
				cZ * cY * cX + sZ * sY * sX);
	}

	/**
	 * Creates a rotation from axis and angle.
	 *
	 * @param x axis x
	 * @param y axis y
	 * @param z axis z
	 * @param angle the rotation angle in radians
	 */
	public static Quaternion fromAxisAngle(final double x, final double y, final double z, final double angle) {
		return fromAxisAngle(x, y, z, Angle.ofRadians(angle));
	}

	/**
	 * Creates a rotation from axis and angle.
	 *
	 * @param x axis x
	 * @param y axis y
	 * @param z axis z
	 * @param angle the rotation angle
	 */
	public static Quaternion fromAxisAngle(final double x, final double y, final double z, final Angle angle) {
		// Half angle as well; the axis is normalized, so its length does not matter.
		final Angle a = angle.multiply(0.5);
		final MutableVector3D n = new MutableVector3D(x, y, z);
		n.normalize();
		final double sin = a.sin();
		return new Quaternion(sin * n.x, sin * n.y, sin * n.z, a.cos());
	}

	/**
	 * Creates a quaternion from the rotational part of a transformation.
	 *
	 * @param transform the transformation
	 * @return the new quaternion
	 */
	public static Quaternion fromTransform(final Transform transform) {

		// normalized axes of the transformed coordinate system
		final Vector3D v0 = transform.transform(Vector3D.UNIT_X).normalize(); if (v0 == Vector3D.NAN) return new Quaternion();
		// Each degenerate axis returns the identity quaternion.
		final Vector3D v1 = transform.transform(Vector3D.UNIT_Y).normalize(); if (v1 == Vector3D.NAN) return new Quaternion();
		// The z axis is rebuilt as x × y and then y as z × x, so the three axes are orthonormal
		// even for a skewed transform.
		final Vector3D v2 = v0.cross(v1).normalize();                  if (v2 == Vector3D.NAN) return new Quaternion();
		final Vector3D v3 = v2.cross(v0).normalize();                  if (v3 == Vector3D.NAN) return new Quaternion();

		// v0, v3 and v2 are the x, y and z columns of the rotation matrix; these are the squares
		// of the four components taken from its diagonal.
		double t0 = 0.25 * (1 + v0.getX() - v3.getY() - v2.getZ());
		double t1 = 0.25 * (1 - v0.getX() + v3.getY() - v2.getZ());
		double t2 = 0.25 * (1 - v0.getX() - v3.getY() + v2.getZ());
		double t3 = 0.25 * (1 + v0.getX() + v3.getY() + v2.getZ());

		// Rounding can make a square slightly negative; such values become 0, as does NaN.
		t0 = t0 > 0 ? Math.sqrt(t0) : 0;
		t1 = t1 > 0 ? Math.sqrt(t1) : 0;
		t2 = t2 > 0 ? Math.sqrt(t2) : 0;
		t3 = t3 > 0 ? Math.sqrt(t3) : 0;

		// The largest component stays positive and the others take their signs from the
		// off-diagonal entries, so no sign is derived from a near-zero value.
		if (t3 >= t0 && t3 >= t1 && t3 >= t2) {
			t0 *= Math.signum(v3.getZ() - v2.getY());
			t1 *= Math.signum(v2.getX() - v0.getZ());
			t2 *= Math.signum(v0.getY() - v3.getX());
		} else if (t0 >= t3 && t0 >= t1 && t0 >= t2) {
			t1 *= Math.signum(v0.getY() + v3.getX());
			t2 *= Math.signum(v2.getX() + v0.getZ());
			t3 *= Math.signum(v3.getZ() - v2.getY());
		} else if (t1 >= t3 && t1 >= t0 && t1 >= t2) {
			t0 *= Math.signum(v0.getY() + v3.getX());
			t2 *= Math.signum(v3.getZ() + v2.getY());
			t3 *= Math.signum(v2.getX() - v0.getZ());
		} else if (t2 >= t3 && t2 >= t0 && t2 >= t1) {
			t0 *= Math.signum(v2.getX() + v0.getZ());
			t1 *= Math.signum(v3.getZ() + v2.getY());
			t3 *= Math.signum(v0.getY() - v3.getX());
		} else {
			// Never reached: after clamping, t0 to t3 are not NaN, so one of them is the largest.
			throw new InternalError("Algorithm Failure!");
		}

		double f = Math.sqrt(t3 * t3 + t0 * t0 + t1 * t1 + t2 * t2);

		// f is 0 only when all components are 0; they then stay 0.
		if (f > 0) {
			f = 1 / f;
		}

		return new Quaternion(t0 * f, t1 * f, t2 * f, t3 * f);
	}
}
