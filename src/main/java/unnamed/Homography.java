/*
 * Represents a 4×4 matrix whose first three rows are the identity and whose bottom row is (px, py,
 * pz, pw), so applying it to a point only changes the homogeneous weight and then divides x, y and
 * z by it. The getters expose that fixed layout, the transform methods compute the weight and
 * divide, and the concatenate and preConcatenate families multiply that layout symbolically with
 * another matrix on the right or the left, producing a Matrix4 or a smaller matrix type. Two flags
 * set once in the constructor let these methods take shortcuts: an identity instance returns its
 * operand or an equivalent smaller matrix, and a zero p vector skips the dot product for the
 * weight.
 */
package unnamed;

import de.torrino.util.Iterables;

import java.util.Collections;
import java.util.List;

/**
 * Immutable projective homography.
 */
public class Homography extends AbstractMatrix {

	/**
	 * Convenience
	 */
	public static final Iterables<TransformType> PROJECTION_LIST = Iterables.of(TransformType.Projection);

	/**
	 * The parameters.
	 */
	private final double px, py, pz, pw;

	/**
	 * True only when the bottom row is exactly (0, 0, 0, 1); the concatenation and transform
	 * methods then return their operand or an equivalent smaller matrix instead of multiplying.
	 */
	private final boolean identity;
	/**
	 * True when px, py and pz are all zero, in which case the weight of any point is just pw.
	 */
	private final boolean noTranslation;

	/**
	 * Constructor
	 *
	 * @param px the <i>p</i><sub>X</sub> component
	 * @param py the <i>p</i><sub>Y</sub> component
	 * @param pz the <i>p</i><sub>Z</sub> component
	 * @param pw the <i>p</i><sub>W</sub> component
	 */
	public Homography(final double px, final double py, final double pz, final double pw) {
		this.px = px;
		this.py = py;
		this.pz = pz;
		this.pw = pw;

		// Comparisons are exact: a px of 1e-300 clears the flag, while -0.0 equals 0 and keeps it.
		this.noTranslation = (px == 0) && (py == 0) && (pz == 0);

		// Both conditions are needed, so (0, 0, 0, 2) is noTranslation but not identity and still
		// scales every point by 1/2.
		this.identity = noTranslation && (pw == 1);
	}

	/**
	 * Utility constructor
	 *
	 * @param pCoeffs the <i>p</i> coefficients
	 * @param pw the <i>p</i><sub>W</sub> component
	 */
	public Homography(final Coord3D pCoeffs, final double pw) {
		this(pCoeffs.getX(), pCoeffs.getY(), pCoeffs.getZ(), pw);
	}

	@Override
	public double getM00() { return 1; }

	@Override
	public double getM01() { return 0; }

	@Override
	public double getM02() { return 0; }

	@Override
	public double getM03() { return 0; }

	@Override
	public double getM10() { return 0; }

	@Override
	public double getM11() { return 1; }

	@Override
	public double getM12() { return 0; }

	@Override
	public double getM13() { return 0; }

	@Override
	public double getM20() { return 0; }

	@Override
	public double getM21() { return 0; }

	@Override
	public double getM22() { return 1; }

	@Override
	public double getM23() { return 0; }

	/**
	 * Only the bottom row differs from the identity; the other twelve getters return fixed
	 * identity entries.
	 */
	@Override
	public double getM30() { return px; }

	@Override
	public double getM31() { return py; }

	@Override
	public double getM32() { return pz; }

	@Override
	public double getM33() { return pw; }

	@Override
	public Vector3D transform(final Vector3D vector) { return vector; }

	@Override
	public Point3 transform(final Point3 point) {
		final double x = point.getX(), y = point.getY(), z = point.getZ();
		// The weight is the bottom row dotted with (x, y, z, 1); e.g. p = (1, 0, 0) with pw = 1
		// and point (2, 3, 4) give w = 3 and result (2/3, 1, 4/3).
		final double w = noTranslation ? pw : x * px + y * py + z * pz + pw;
		// A zero weight puts the point at infinity, which is reported as UNDEFINED instead of
		// dividing by zero.
		if (w == 0) return Point3.UNDEFINED;
		final double s = 1/w;
		return new Point3Impl(x * s, y * s, z * s);
	}

	@Override
	public Vector3D transform(final Vector2 v) {
		final double x = v.getX(), y = v.getY();
		final double w = noTranslation ? 0 : x * px + y * py;
		if (w != 0) return Vector3D.ZERO;
		return new Vector3(x, y, 0);
	}

	@Override
	public Point3 transform(final PlanePoint p) {
		final double x = p.getX(), y = p.getY();
		// A plane point is read as (x, y, 0, 1), so pz drops out and the result stays in the z = 0
		// plane.
		final double w = noTranslation ? pw : x * px + y * py + pw;
		if (w == 0) return Point3.UNDEFINED;
		final double s = 1/w;
		return new Point3Impl(x * s, y * s, 0);
	}

	@Override
	public Transform concatenate(final Transform t) {
		// A null operand leaves this homography as the result.
		if (t == null) return this;
		if (identity) return t.asTransform3D();
		final double t00 = t.getM00(), t10 = t.getM10(), t20 = t.getM20(), t30 = t.getM30();
		final double t01 = t.getM01(), t11 = t.getM11(), t21 = t.getM21(), t31 = t.getM31();
		final double t02 = t.getM02(), t12 = t.getM12(), t22 = t.getM22(), t32 = t.getM32();
		final double t03 = t.getM03(), t13 = t.getM13(), t23 = t.getM23(), t33 = t.getM33();
		// Computes this × t: the identity rows copy t's first three rows, and the new bottom row
		// is the row vector (px, py, pz, pw) times t.
		return new Matrix4(t00, t01, t02, t03, t10, t11, t12, t13,
				t20, t21, t22, t23, px * t00 + py * t10 + pz * t20  + pw * t30,
				                    px * t01 + py * t11 + pz * t21  + pw * t31,
									px * t02 + py * t12 + pz * t22  + pw * t32,
									px * t03 + py * t13 + pz * t23  + pw * t33
		);
	}

	@Override
	public Transform concatenateMatrix3x3(final double m00, final double m01, final double m02, final double m10, final double m11, final double m12, final double m20, final double m21, final double m22) {
		// The 3x3 operand is read as a 4x4 with last row and column (0, 0, 0, 1), so an identity
		// this keeps the Matrix3x3 type, and otherwise the bottom-right entry is pw because that
		// implicit corner is 1.
		if (identity) return new Matrix3x3(m00, m01, m02, m10, m11, m12, m20, m21, m22);
		return new Matrix4(m00, m01, m02, 0, m10, m11, m12, 0, m20, m21, m22, 0, px * m00 + py * m10 + pz * m20,
				                                                                 px * m01 + py * m11 + pz * m21,
				                                                                 px * m02 + py * m12 + pz * m22,
				                                                                 pw);
	}

	@Override
	public Transform concatenateMatrix3x4(final double m00, final double m01, final double m02, final double m03, final double m10, final double m11, final double m12, final double m13, final double m20, final double m21, final double m22, final double m23) {
		// The operand's implicit bottom row (0, 0, 0, 1) is why pw is added only to the last entry
		// of the new bottom row.
		if (identity) return new Matrix3x4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
		return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23,
				px * m00 + py * m10 + pz * m20, px * m01 + py * m11 + pz * m21, px * m02 + py * m12 + pz * m22, px * m03 + py * m13 + pz * m23 + pw);
	}

	@Override
	public Matrix4 concatenateMatrix4x4(final double m00, final double m01, final double m02, final double m03, final double m10, final double m11, final double m12, final double m13,
	                                    final double m20, final double m21, final double m22, final double m23, final double m30, final double m31, final double m32, final double m33) {
		if (identity) return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
		return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23,
				px * m00 + py * m10 + pz * m20 + pw * m30, px * m01 + py * m11 + pz * m21 + pw * m31, px * m02 + py * m12 + pz * m22 + pw * m32, px * m03 + py * m13 + pz * m23 + pw * m33);
	}

	@Override
	public Transform preConcatenate(final Transform t) {
		// t must not be null here; apart from the identity shortcut, t × this is computed through
		// the 4x4 overload.
		if (identity) return t.asTransform3D();
		return preConcatenateMatrix4x4(t.getM00(), t.getM01(), t.getM02(), t.getM03(),
				t.getM10(), t.getM11(), t.getM12(), t.getM13(),
				t.getM20(), t.getM21(), t.getM22(), t.getM23(),
				t.getM30(), t.getM31(), t.getM32(), t.getM33());
	}

	@Override
	public Transform preConcatenateMatrix3x3(final double m00, final double m01, final double m02, final double m10, final double m11, final double m12, final double m20, final double m21, final double m22) {
		if (identity) return new Matrix3x3(m00, m01, m02, m10, m11, m12, m20, m21, m22);
		// Multiplying on the left by a 3x3 embedded in 4x4 keeps its entries and appends this
		// homography's bottom row as it is.
		return new Matrix4(m00, m01, m02, 0, m10, m11, m12, 0, m20, m21, m22, 0, px, py, pz, pw);
	}

	@Override
	public Transform preConcatenateMatrix3x4(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23) {
		if (identity) return new Matrix3x4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
		// Right-multiplying by this adds p_j times column 3 to each column j < 3 and scales column
		// 3 by pw; within each row m_i3 is read before it is scaled, so this order must be kept.
		m00 += px * m03; m01 += py * m03; m02 += pz * m03; m03 *= pw;
		m10 += px * m13; m11 += py * m13; m12 += pz * m13; m13 *= pw;
		m20 += px * m23; m21 += py * m23; m22 += pz * m23; m23 *= pw;
		// The operand's implicit bottom row (0, 0, 0, 1) times this gives (px, py, pz, pw).
		return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, px, py, pz, pw);
	}

	@Override
	public Matrix4 preConcatenateMatrix4x4(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32, double m33) {
		if (identity) return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
		m00 += px * m03; m01 += py * m03; m02 += pz * m03; m03 *= pw;
		m10 += px * m13; m11 += py * m13; m12 += pz * m13; m13 *= pw;
		m20 += px * m23; m21 += py * m23; m22 += pz * m23; m23 *= pw;
		// Same update as the rows above, applied to the operand's explicit fourth row.
		m30 += px * m33; m31 += py * m33; m32 += pz * m33; m33 *= pw;
		return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
	}

	@Override
	public void transformHomogeneousInPlace(final MutableHomogeneousPoint4D point) { if (!identity) {
		// Only w changes because the upper rows are identity; the right side reads the old w
		// before it is overwritten.
		point.w = px * point.x + py * point.y + pz * point.z + pw * point.w;
	}}

	@Override
	public HomogeneousPoint3 transform(final HomogeneousPoint3 point) {
		if (identity) return point.copy();
		final double x = point.getX(), y = point.getY(), z = point.getZ();
		// x, y and z pass through and only the weight is recomputed, with no division, so a zero
		// weight is kept in the result.
		return new HomogeneousPoint3DImpl(x, y, z,
				                                px * x + py * y + pz * z + pw * point.getW());
	}

	@Override
	public HomogeneousPoint3 transformPoint3DHomogeneous(final Point3 point) {
		if (identity) return new HomogeneousPoint3DImpl(point);
		final double x = point.getX(), y = point.getY(), z = point.getZ();
		// Same as the homogeneous case with the point's weight taken as 1.
		return new HomogeneousPoint3DImpl(x, y, z,
				                                px * x + py * y + pz * z + pw);
	}

	@Override
	public Matrix4 concatenate(final Matrix4 matrix) {
		// A null matrix yields a Matrix4 built from this homography instead of a product.
		return (matrix == null)
				? new Matrix4(this)
				: concatenateMatrix4x4(
					matrix.getM00(), matrix.getM01(), matrix.getM02(), matrix.getM03(),
					matrix.getM10(), matrix.getM11(), matrix.getM12(), matrix.getM13(),
						matrix.getM20(), matrix.getM21(), matrix.getM22(), matrix.getM23(),
						matrix.getM30(), matrix.getM31(), matrix.getM32(), matrix.getM33());
	}

	@Override
	public void transformVectorInPlace(final MutableVector3D dVector) {
		// vectors are not changed by this transformation
	}

	@Override
	public void transformPoint3DInPlace(final Point3D point) {
		final double s = px * point.x + py * point.y + pz * point.z + pw;
		point.scaleBy(1/s);
	}

	/**
	 * Expanding along the last column, whose only nonzero entry is pw, leaves pw times the
	 * determinant of the 3x3 identity, which is 1.
	 */
	@Override
	public double getDeterminant() { return pw; }

	/**
	 * Every non-identity instance counts, including a pure weight change such as (0, 0, 0, 2).
	 */
	@Override
	public boolean isPerspective() { return !identity; }

	@Override
	public boolean hasTranslation() {
		return false;
	}

	@Override
	public Transform invert() {
		// A zero pw makes the matrix singular, which is signalled by null.
		if (pw == 0) return null;
		// The inverse of this layout has bottom row (-p/pw, 1/pw); e.g. p = (2, 0, 0) with pw = 4
		// inverts to (-0.5, 0, 0, 0.25), and the product's bottom row is (2 - 4*0.5, 0, 0, 4*0.25)
		// = (0, 0, 0, 1).
		return new Homography(-px/pw, -py/pw, -pz/pw, 1/pw);
	}

	public Transform toMatrixForm() {
		return identity
				? new Translation(px, py, pz)
				: new Matrix4(1,0,0,0, 0,1,0,0, 0,0,1,0, px,py,pz,pw);
	}

	@Override
	public boolean isIdentity() { return identity; }

	@Override
	public Transform asTransform3D() { return this; }

	public List<OrderedPair<TransformType, Transform>> getTypedTransforms() {
		// An identity contributes no typed step; anything else is a single Projection entry.
		if (identity) return Collections.emptyList();
		return Collections.singletonList(OrderedPair.of(TransformType.Projection, this));
	}

	public Object asTransformObject() {
		return this.asTransform3D();
	}
}
