/*
 * Represents a 3D scaling as the diagonal matrix diag(scaleX, scaleY, scaleZ, 1) and works
 * directly on those three factors rather than on a full matrix. Points, vectors and homogeneous
 * coordinates are multiplied component-wise, and no translation is ever added. Composing with
 * another transform first tries that transform's typed preMultiply or postMultiply overload, and
 * uses a general matrix path only when that returns null. The composeRaw methods compute diag(S)·M
 * by scaling rows, and the preComposeRaw methods compute M·diag(S) by scaling columns. The factors
 * are final, so they never change after construction.
 */
package unnamed;

import de.torrino.util.Iterables;
import java.util.Collections;
import java.util.List;

/**
 * An immutable transformation that is just a uniform or non-uniform 3D scaling.
 */
public class ScalingTransform extends AbstractMatrix {
    public static final Iterables<TransformType> SCALING_KEY = Iterables.of(TransformType.Scaling);
    private final double scaleX;
    private final double scaleY;
    private final double scaleZ;

    /**
     * Any factor is accepted, including zero or negative. A zero factor makes the transform
     * singular, and then inverse and parts return null.
     */
    public ScalingTransform(double scaleX, double scaleY, double scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public ScalingTransform(double scale) {
        this(scale, scale, scale);
    }

    public Transform toTransform() {
        return this;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getScaleZ() {
        return scaleZ;
    }

    @Override
    public double getM00() {
        return scaleX;
    }

    @Override
    public double getM01() {
        return 0.0;
    }

    @Override
    public double getM02() {
        return 0.0;
    }

    @Override
    public double getM03() {
        return 0.0;
    }

    @Override
    public double getM10() {
        return 0.0;
    }

    @Override
    public double getM11() {
        return scaleY;
    }

    @Override
    public double getM12() {
        return 0.0;
    }

    @Override
    public double getM13() {
        return 0.0;
    }

    @Override
    public double getM20() {
        return 0.0;
    }

    @Override
    public double getM21() {
        return 0.0;
    }

    @Override
    public double getM22() {
        return scaleZ;
    }

    @Override
    public double getM23() {
        return 0.0;
    }

    @Override
    public double getM30() {
        return 0.0;
    }

    @Override
    public double getM31() {
        return 0.0;
    }

    @Override
    public double getM32() {
        return 0.0;
    }

    @Override
    public double getM33() {
        return 1.0;
    }

    @Override
    public Vector3D transform(Vector3D vector) {
        return new Vector3(scaleX * vector.getX(), scaleY * vector.getY(), scaleZ * vector.getZ());
    }

    @Override
    public Point3 transform(Point3 point) {
        return new Point3Impl(scaleX * point.getX(), scaleY * point.getY(), scaleZ * point.getZ());
    }

    /**
     * A 2D input gets z = 0, so scaleZ has no effect on it.
     */
    @Override
    public Vector3D transform(Vector2 vector) {
        return new Vector3(scaleX * vector.getX(), scaleY * vector.getY(), 0.0);
    }

    @Override
    public Point3 transform(PlanePoint point) {
        return new Point3Impl(scaleX * point.getX(), scaleY * point.getY(), 0.0);
    }

    /**
     * Uses double dispatch: other.preMultiply(this) lets the concrete type of other choose a
     * specialised product. A null result means it has none, and the general 4x4 path is taken
     * instead. A null or identity other returns this without building anything.
     */
    public Transform postMultiply(Transform other) {
        if (other == null || other.isIdentity()) {
            return this;
        } else {
            final Transform result = other.preMultiply(this);
            if (result != null) {
                return result;
            }
            return preConcatenateMatrix4x4(other);
        }
    }

    /**
     * Mirror of postMultiply(Transform): it asks other.postMultiply(this) and falls back to
     * concatenateMatrix4x4 when that returns null.
     */
    public Transform reverseMultiply(final Transform other) {
        if (other.isIdentity()) {
            return this;
        } else {
            final Transform result = other.postMultiply(this);
            if (result != null) {
                return result;
            } else {
                return concatenateMatrix4x4(other);
            }
        }
    }

    /**
     * Passes the translation first and then the scale factors to the factory, while preMultiply
     * passes them in the opposite order, so the two orders of composition produce different
     * combined transforms.
     */
    public Transform postMultiply(Translation translation) {
        return Transform.translationScale(translation.getTx(), translation.getTy(), translation.getTz(), scaleX, scaleY, scaleZ);
    }

    public Transform preMultiply(Translation translation) {
        return Transform.scalingTranslation(scaleX, scaleY, scaleZ, translation.getTx(), translation.getTy(), translation.getTz());
    }

    /**
     * Diagonal matrices commute, so both orders give the component-wise product. For example, (2,
     * 3, 1) combined with (0.5, 2, 4) gives (1, 6, 4).
     */
    @Override
    public Transform postMultiply(ScalingTransform scaling) {
        return Transform.scaling(scaleX * scaling.scaleX, scaleY * scaling.scaleY, scaleZ * scaling.scaleZ);
    }

    @Override
    public Transform preMultiply(ScalingTransform scaling) {
        return Transform.scaling(scaling.scaleX * scaleX, scaling.scaleY * scaleY, scaling.scaleZ * scaleZ);
    }

    /**
     * Computes S·(S'x + T') = SS'x + ST', so the other matrix's translation is scaled by this
     * transform. For example, scaleX 2 with the matrix's scale 3 and translation 5 gives scale 6
     * and translation 10.
     */
    @Override
    public Transform concatenateScaleTranslate(ScaleTranslateTransform3D matrix) {
        return Transform.scalingTranslation(scaleX * matrix.getScaleX(), scaleY * matrix.getScaleY(), scaleZ * matrix.getScaleZ(), scaleX * matrix.getTranslateX(), scaleY * matrix.getTranslateY(), scaleZ * matrix.getTranslateZ());
    }

    /**
     * Computes S'(Sx) + T', so the factors multiply but the other matrix's translation stays as it
     * is.
     */
    @Override
    public Transform preConcatenateScaleTranslate(ScaleTranslateTransform3D matrix) {
        return Transform.scalingTranslation(matrix.getScaleX() * scaleX, matrix.getScaleY() * scaleY, matrix.getScaleZ() * scaleZ, matrix.getTranslateX(), matrix.getTranslateY(), matrix.getTranslateZ());
    }

    @Override
    public Transform concatenateMatrix3x3(Matrix3x3 matrix) {
        return composeRaw(matrix.m00(), matrix.m01(), matrix.m02(), matrix.m10(), matrix.m11(), matrix.m12(), matrix.m20(), matrix.m21(), matrix.m22());
    }

    @Override
    public Transform preConcatenateMatrix3x3(Matrix3x3 matrix) {
        return preComposeRaw(matrix.m00(), matrix.m01(), matrix.m02(), matrix.m10(), matrix.m11(), matrix.m12(), matrix.m20(), matrix.m21(), matrix.m22());
    }

    @Override
    public Transform concatenateMatrix3x4(final Matrix3x4 matrix) {
        return composeRaw(matrix.m00(), matrix.m01(), matrix.m02(), matrix.m03(), matrix.m10(), matrix.m11(), matrix.m12(), matrix.m13(), matrix.m20(), matrix.m21(), matrix.m22(), matrix.m23());
    }

    @Override
    public Transform preConcatenateMatrix3x4(final Matrix3x4 matrix) {
        return preComposeRaw(matrix.m00(), matrix.m01(), matrix.m02(), matrix.m03(), matrix.m10(), matrix.m11(), matrix.m12(), matrix.m13(), matrix.m20(), matrix.m21(), matrix.m22(), matrix.m23());

    }

    /**
     * The w component is left unchanged because the last row of the matrix is (0, 0, 0, 1).
     */
    @Override
    public void transformHomogeneousInPlace(MutableHomogeneousPoint4D point) {
        point.x *= scaleX;
        point.y *= scaleY;
        point.z *= scaleZ;
    }

    @Override
    public HomogeneousPoint3 transform(HomogeneousPoint3 coords) {
        // scaling transforms preserve the w component of vectors
        return new HomogeneousPoint3DImpl(coords.getX() * scaleX, coords.getY() * scaleY, coords.getZ() * scaleZ, coords.getW());
    }

    /**
     * Multiplies each row i of the given matrix by the i-th factor, which is diag(S)·M, and copies
     * the last row unchanged. A null matrix gives this scaling's own 4x4 form.
     */
    @Override
    public Matrix4 concatenate(Matrix4 matrix) {
        return matrix == null ? new Matrix4(scaleX, 0, 0, 0,
                0, scaleY, 0, 0,
                0, 0, scaleZ, 0,
                0, 0, 0, 1)
                : new Matrix4(matrix.m00() * scaleX, matrix.m01() * scaleX, matrix.m02() * scaleX, matrix.m03() * scaleX,
                matrix.m10() * scaleY, matrix.m11() * scaleY, matrix.m12() * scaleY, matrix.m13() * scaleY,
                matrix.m20() * scaleZ, matrix.m21() * scaleZ, matrix.m22() * scaleZ, matrix.m23() * scaleZ,
                matrix.m30(), matrix.m31(), matrix.m32(), matrix.m33());
    }

    @Override
    public void transformVectorInPlace(MutableVector3D vector) {
        vector.x *= scaleX;
        vector.y *= scaleY;
        vector.z *= scaleZ;
    }

    @Override
    public void transformPoint3DInPlace(Point3D point) {
        point.x *= scaleX;
        point.y *= scaleY;
        point.z *= scaleZ;
    }

    @Override
    public double determinant() {
        return scaleX * scaleY * scaleZ;
    }

    @Override
    public boolean isProjective() {
        return false;
    }

    @Override
    public boolean hasTranslation() {
        return false;
    }

    /**
     * A zero determinant means at least one factor is zero and has no reciprocal, so null is
     * returned. For example, (2, 4, 0.5) inverts to (0.5, 0.25, 2).
     */
    @Override
    public Transform inverse() {
        return determinant() == 0 ? null : new ScalingTransform(1 / scaleX, 1 / scaleY, 1 / scaleZ);
    }

    public Transform simplify() {
        return this;
    }

    /**
     * Uses exact comparison, so a factor like 1.0000001 counts as a real scaling.
     */
    @Override
    public boolean isIdentity() {
        return scaleX == 1 && scaleY == 1 && scaleZ == 1;
    }

    /**
     * The 2D linear part has its columns scaled by scaleX and scaleY, which is A·S. The affine
     * translation is copied unscaled into the fourth column, and z is scaled only by scaleZ.
     */
    public Transform postMultiply(final Affine2D affine) {
        final double translateX = affine.translateX();
        final double translateY = affine.translateY();
        return new Matrix3x4(
                affine.m00() * scaleX, affine.m01() * scaleY, 0, translateX,
                affine.m10() * scaleX, affine.m11() * scaleY, 0, translateY,
                0, 0, scaleZ, 0
        );
    }

    /**
     * Computes diag(S)·M for a 3x3 matrix: row 0 is scaled by scaleX, row 1 by scaleY and row 2 by
     * scaleZ.
     */
    public Transform composeRaw(final double m00, final double m01, final double m02,
                                final double m10, final double m11, final double m12,
                                final double m20, final double m21, final double m22) {
        return Transform.ofRowMajor(
                // all translation components are zero
                m00 * scaleX, m01 * scaleX, m02 * scaleX,
                m10 * scaleY, m11 * scaleY, m12 * scaleY,
                m20 * scaleZ, m21 * scaleZ, m22 * scaleZ
        );
    }

    /**
     * The translation column m03, m13, m23 is scaled with its row as well, because the scaling
     * acts on the result of M.
     */
    public Transform composeRaw(final double m00, final double m01, final double m02, final double m03,
                                final double m10, final double m11, final double m12, final double m13,
                                final double m20, final double m21, final double m22, final double m23) {
        return Transform.ofRowMajor(
                m00 * scaleX, m01 * scaleX, m02 * scaleX, m03 * scaleX,
                m10 * scaleY, m11 * scaleY, m12 * scaleY, m13 * scaleY,
                m20 * scaleZ, m21 * scaleZ, m22 * scaleZ, m23 * scaleZ
        );
    }

    /**
     * The bottom row m30 to m33 is copied unscaled, because the fourth diagonal entry of the
     * scaling is 1.
     */
    public Transform composeRaw(final double m00, final double m01, final double m02, final double m03,
                                final double m10, final double m11, final double m12, final double m13,
                                final double m20, final double m21, final double m22, final double m23,
                                final double m30, final double m31, final double m32, final double m33) {
        return Transform.of(
                m00 * scaleX, m01 * scaleX, m02 * scaleX, m03 * scaleX,
                m10 * scaleY, m11 * scaleY, m12 * scaleY, m13 * scaleY,
                m20 * scaleZ, m21 * scaleZ, m22 * scaleZ, m23 * scaleZ,
                m30, m31, m32, m33
        );
    }

    /**
     * Computes M·diag(S): column 0 is scaled by scaleX, column 1 by scaleY and column 2 by scaleZ.
     */
    public Transform preComposeRaw(final double m00, final double m01, final double m02,
                                   final double m10, final double m11, final double m12,
                                   final double m20, final double m21, final double m22) {
        return Transform.ofRowMajor(
                m00 * scaleX, m01 * scaleY, m02 * scaleZ,
                m10 * scaleX, m11 * scaleY, m12 * scaleZ,
                m20 * scaleX, m21 * scaleY, m22 * scaleZ
        );
    }

    public Transform preComposeRaw(final double m00, final double m01, final double m02, final double m03,
                                   final double m10, final double m11, final double m12, final double m13,
                                   final double m20, final double m21, final double m22, final double m23) {
        // When the translation column is all zero, the result is built through the smaller 3x3
        // form.
        if (m03 == 0 && m13 == 0 && m23 == 0) {
            return preComposeRaw(m00, m01, m02, m10, m11, m12, m20, m21, m22);
        }
        // The translation column is kept unchanged, because the fourth column of diag(S) is (0, 0,
        // 0, 1).
        return Transform.ofRowMajor(
                m00 * scaleX, m01 * scaleY, m02 * scaleZ, m03,
                m10 * scaleX, m11 * scaleY, m12 * scaleZ, m13,
                m20 * scaleX, m21 * scaleY, m22 * scaleZ, m23
        );
    }

    public Transform preComposeRaw(final double m00, final double m01, final double m02, final double m03,
                                   final double m10, final double m11, final double m12, final double m13,
                                   final double m20, final double m21, final double m22, final double m23,
                                   final double m30, final double m31, final double m32, final double m33) {
        // A bottom row of exactly (0, 0, 0, 1) means the matrix is affine, so the 12-entry form is
        // used. Otherwise the bottom row also has its columns scaled, and m33 stays as it is.
        if (m30 == 0 && m31 == 0 && m32 == 0 && m33 == 1) {
            return preComposeRaw(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
        }
        return Transform.of(
                m00 * scaleX, m01 * scaleY, m02 * scaleZ, m03,
                m10 * scaleX, m11 * scaleY, m12 * scaleZ, m13,
                m20 * scaleX, m21 * scaleY, m22 * scaleZ, m23,
                m30 * scaleX, m31 * scaleY, m32 * scaleZ, m33
        );
    }

    public Point3D transform(final double x, final double y) {
        return new Point3D(x * scaleX, y * scaleY, 0);
    }

    public Point3D transform(final double x, final double y, final double z) {
        return new Point3D(x * scaleX, y * scaleY, z * scaleZ);
    }

    public MutableVector3D transformVector(final double x, final double y, final double z) {
        return new MutableVector3D(x * scaleX, y * scaleY, z * scaleZ);
    }

    /**
     * Keeps the point (x, y, z) fixed: the translation p − s·p cancels the scaling's move of p.
     * For example, with x = 10 and scaleX = 2 the translation is −10, so 10 maps to 20 − 10 = 10.
     */
    @Override
    public Transform aboutPoint(final double x, final double y, final double z) {
        return new Matrix3x4(scaleX, 0, 0, x - x * scaleX,
                0, scaleY, 0, y - y * scaleY,
                0, 0, scaleZ, z - z * scaleZ);
    }

    /**
     * Returns null for a singular scaling, an empty list for the identity, and otherwise a single
     * Scaling entry that holds this object.
     */
    public List<OrderedPair<TransformType, Transform>> parts() {
        if (determinant() == 0) {
            return null;
        } else if (!isIdentity()) {
            return Collections.singletonList(OrderedPair.of(TransformType.Scaling, (Transform) this));
        } else {
            return Collections.emptyList();
        }
    }

    public Object asObject() {
        return toTransform();
    }
}
