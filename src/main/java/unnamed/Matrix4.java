/*
 * Keeps a mutable 4×4 matrix of doubles in sixteen fields and uses it as a projective transform on
 * points, vectors and homogeneous coordinates, and combines it with other transforms. Point
 * methods treat the input as having w = 1 and divide the result by the transformed w. Vector
 * methods take w = 0, so the fourth column drops out. Homogeneous methods keep all four components
 * without dividing. The concatenate family forms this × other and the preConcatenate family forms
 * other × this; the variants whose arithmetic is shown build a new result instead of changing this
 * matrix, while the setters, set, setValues and preConcatenateInPlace overwrite the fields.
 */
package unnamed;

public final class Matrix4 extends AbstractMatrix {

    /**
     * Entry mRC sits in row R and column C. transformPoint3D computes output x from m00..m03, so
     * rows map to output components and columns 0-2 to input x, y and z. Column 3 holds the
     * translation, and row 3 produces the homogeneous w.
     */
    private double m00;
    private double m01;
    private double m02;
    private double m03;
    private double m10;
    private double m11;
    private double m12;
    private double m13;
    private double m20;
    private double m21;
    private double m22;
    private double m23;
    private double m30;
    private double m31;
    private double m32;
    private double m33;

    public Matrix4() {
        // Java zero-initializes the other twelve fields, so setting only the diagonal yields the
        // identity matrix.
        this.m33 = 1.0d;
        this.m22 = 1.0d;
        this.m11 = 1.0d;
        this.m00 = 1.0d;
    }

    public Matrix4(Transform transform) {
        // A null argument is replaced by the IDENTITY constant, so new Matrix4(null) copies
        // identity entries instead of throwing.
        if (transform == null) {
            transform = IDENTITY;
        }
        // Reads all sixteen entries through the getters, so any Transform implementation works as
        // a source, including another Matrix4; concatenate(Matrix4) copies this way when its
        // argument is null.
        this.m00 = (transform.getM00());
        this.m01 = (transform.getM01());
        this.m02 = (transform.getM02());
        this.m03 = (transform.getM03());
        this.m10 = (transform.getM10());
        this.m11 = (transform.getM11());
        this.m12 = (transform.getM12());
        this.m13 = (transform.getM13());
        this.m20 = (transform.getM20());
        this.m21 = (transform.getM21());
        this.m22 = (transform.getM22());
        this.m23 = (transform.getM23());
        this.m30 = (transform.getM30());
        this.m31 = (transform.getM31());
        this.m32 = (transform.getM32());
        this.m33 = (transform.getM33());
    }

    /**
     * Arguments come in row-major order: the first four fill row 0 (m00..m03), the next four row
     * 1, and so on. concatenate(Matrix4) and invert depend on this order when they pass sixteen
     * computed values.
     */
    public Matrix4(
        double m00,
        double m01,
        double m02,
        double m03,
        double m10,
        double m11,
        double m12,
        double m13,
        double m20,
        double m21,
        double m22,
        double m23,
        double m30,
        double m31,
        double m32,
        double m33
    ) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m30 = m30;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    public Matrix4(final MemoryLayout layout, final double... values) {
        // All fields start at zero, but setValues either overwrites all sixteen or throws before
        // writing any, so no partly filled matrix escapes. The varargs parameter accepts either an
        // array or sixteen separate values.
        this.setValues(layout, values);
    }

    /**
     * Getters return the fields exactly as stored, so rounding left by earlier products stays
     * visible, which matters for the exact tests in isIdentity and isPerspective.
     */
    @Override
    public double getM00() {
        return this.m00;
    }

    @Override
    public double getM01() {
        return this.m01;
    }

    @Override
    public double getM02() {
        return this.m02;
    }

    @Override
    public double getM03() {
        return this.m03;
    }

    @Override
    public double getM10() {
        return this.m10;
    }

    @Override
    public double getM11() {
        return this.m11;
    }

    @Override
    public double getM12() {
        return this.m12;
    }

    @Override
    public double getM13() {
        return this.m13;
    }

    @Override
    public double getM20() {
        return this.m20;
    }

    @Override
    public double getM21() {
        return this.m21;
    }

    @Override
    public double getM22() {
        return this.m22;
    }

    @Override
    public double getM23() {
        return this.m23;
    }

    @Override
    public double getM30() {
        return this.m30;
    }

    @Override
    public double getM31() {
        return this.m31;
    }

    @Override
    public double getM32() {
        return this.m32;
    }

    @Override
    public double getM33() {
        return this.m33;
    }

    /**
     * Setters store the value as given, with no validation, so NaN or infinities flow into later
     * products; each one changes only its own entry.
     */
    public void setM00(final double m00) {
        this.m00 = m00;
    }

    public void setM01(final double m01) {
        this.m01 = m01;
    }

    public void setM02(final double m02) {
        this.m02 = m02;
    }

    public void setM03(final double m03) {
        this.m03 = m03;
    }

    public void setM10(final double m10) {
        this.m10 = m10;
    }

    public void setM11(final double m11) {
        this.m11 = m11;
    }

    public void setM12(final double m12) {
        this.m12 = m12;
    }

    public void setM13(final double m13) {
        this.m13 = m13;
    }

    public void setM20(final double m20) {
        this.m20 = m20;
    }

    public void setM21(final double m21) {
        this.m21 = m21;
    }

    public void setM22(final double m22) {
        this.m22 = m22;
    }

    public void setM23(final double m23) {
        this.m23 = m23;
    }

    public void setM30(final double m30) {
        this.m30 = m30;
    }

    public void setM31(final double m31) {
        this.m31 = m31;
    }

    public void setM32(final double m32) {
        this.m32 = m32;
    }

    public void setM33(final double m33) {
        this.m33 = m33;
    }

    /**
     * Copies all sixteen entries of transform over this matrix. Unlike the constructor there is no
     * null fallback, so a null transform throws NullPointerException at the first getter.
     * multiplyBy uses this method to store the result of preConcatenate.
     */
    public void set(final Transform transform) {
        this.m00 = (transform.getM00());
        this.m01 = (transform.getM01());
        this.m02 = (transform.getM02());
        this.m03 = (transform.getM03());
        this.m10 = (transform.getM10());
        this.m11 = (transform.getM11());
        this.m12 = (transform.getM12());
        this.m13 = (transform.getM13());
        this.m20 = (transform.getM20());
        this.m21 = (transform.getM21());
        this.m22 = (transform.getM22());
        this.m23 = (transform.getM23());
        this.m30 = (transform.getM30());
        this.m31 = (transform.getM31());
        this.m32 = (transform.getM32());
        this.m33 = (transform.getM33());
    }

    public void setValues(final MemoryLayout layout, final double... values) {
        // The length check runs before any write, so a short array leaves the matrix unchanged.
        // Elements past index 15 are ignored, and a null array throws NullPointerException when
        // its length is read.
        if (values.length < 16) {
            throw new IllegalArgumentException("Need at least 16 components, but got " + values.length);
        }
        // Any layout other than RowMajor takes the column-major branch, including null, because
        // the test is a reference comparison.
        if (layout == MemoryLayout.RowMajor) {
            this.m00 = (values[0]);
            this.m01 = (values[1]);
            this.m02 = (values[2]);
            this.m03 = (values[3]);
            this.m10 = (values[4]);
            this.m11 = (values[5]);
            this.m12 = (values[6]);
            this.m13 = (values[7]);
            this.m20 = (values[8]);
            this.m21 = (values[9]);
            this.m22 = (values[10]);
            this.m23 = (values[11]);
            this.m30 = (values[12]);
            this.m31 = (values[13]);
            this.m32 = (values[14]);
            this.m33 = (values[15]);
        } else {
            // Column-major input is read four values per column: values 0-3 fill column 0 (m00,
            // m10, m20, m30), values 4-7 fill column 1, and so on. For the values 0..15 this puts
            // 1 in m10 and 4 in m01, the transpose of the row-major result.
            this.m00 = (values[0]);
            this.m10 = (values[1]);
            this.m20 = (values[2]);
            this.m30 = (values[3]);
            this.m01 = (values[4]);
            this.m11 = (values[5]);
            this.m21 = (values[6]);
            this.m31 = (values[7]);
            this.m02 = (values[8]);
            this.m12 = (values[9]);
            this.m22 = (values[10]);
            this.m32 = (values[11]);
            this.m03 = (values[12]);
            this.m13 = (values[13]);
            this.m23 = (values[14]);
            this.m33 = (values[15]);
        }

    }

    /**
     * Treats vec as a direction with w = 0, so column 3 (translation) never contributes. If the
     * bottom row gives a nonzero w for this vector, the method returns Vector3D.ZERO instead of
     * the 3×3 product. For example, with m30 = 0.5 and x = 2, w would be 1.0 and ZERO is returned.
     * The comparison is exact, so any nonzero w takes that branch.
     */
    @Override
    public Vector3D transformVector3D(final Vector3D vec) {
        final double x = vec.getX();
        final double y = vec.getY();
        final double z = vec.getZ();
        if (this.m30 * x + this.m31 * y + this.m32 * z != 0.0d) {
            return Vector3D.ZERO;
        }
        // The upper-left 3×3 block times (x, y, z).
        return new Vector3(
            this.m00 * x + this.m01 * y + this.m02 * z,
            this.m10 * x + this.m11 * y + this.m12 * z,
            this.m20 * x + this.m21 * y + this.m22 * z
        );
    }

    /**
     * Treats point as (x, y, z, 1), so the translation column and m33 are added, then divides by
     * the resulting w. Take a matrix whose only change from identity is m33 = 2: the point (4, 6,
     * 8) gives w = 2 and returns (2, 3, 4).
     */
    @Override
    public Point3 transformPoint3D(final Point3 point) {
        final double x = point.getX();
        final double y = point.getY();
        final double z = point.getZ();
        final double tx = this.m00 * x + this.m01 * y + this.m02 * z + this.m03;
        final double ty = this.m10 * x + this.m11 * y + this.m12 * z + this.m13;
        final double tz = this.m20 * x + this.m21 * y + this.m22 * z + this.m23;
        final double tw = this.m30 * x + this.m31 * y + this.m32 * z + this.m33;
        // An exact zero w cannot be divided out, so Point3.UNDEFINED is returned. A w that is
        // merely tiny still divides and can give very large coordinates.
        if (tw == 0.0d) {
            return Point3.UNDEFINED;
        }
        // One reciprocal and then three multiplications take the place of three divisions.
        final double inv = 1.0d / tw;
        return new Point3Impl(inv * tx, inv * ty, inv * tz);
    }

    /**
     * Treats vec as (x, y, 0, 0), so columns 2 and 3 never take part. The same exact zero test on
     * w as in transformVector3D decides between ZERO and the product.
     */
    @Override
    public Vector3D transformVector2D(final Vector2 vec) {
        final double x = vec.getX();
        final double y = vec.getY();
        if (this.m30 * x + this.m31 * y != 0.0) {
            return Vector3D.ZERO;
        }
        return new Vector3(
            this.m00 * x + this.m01 * y,
            this.m10 * x + this.m11 * y,
            this.m20 * x + this.m21 * y
        );
    }

    /**
     * Treats the plane point as (x, y, 0, 1). Column 2 is skipped, but the translation column and
     * m33 still apply. The result is divided by w, and Point3.UNDEFINED is returned when w is
     * exactly zero.
     */
    @Override
    public Point3 transformPoint2D(final PlanePoint point) {
        final double x = point.getX();
        final double y = point.getY();
        final double tx = this.m00 * x + this.m01 * y + this.m03;
        final double ty = this.m10 * x + this.m11 * y + this.m13;
        final double tz = this.m20 * x + this.m21 * y + this.m23;
        final double tw = this.m30 * x + this.m31 * y + this.m33;
        if (tw == 0.0) {
            return Point3.UNDEFINED;
        }
        final double inv = 1.0d / tw;
        return new Point3Impl(inv * tx, inv * ty, inv * tz);
    }

    /**
     * Applies only the 3×3 block to the x, y and z fields and returns a new object. Unlike
     * transformVector3D, it never consults the bottom row, so no ZERO result arises here.
     */
    @Override
    public MutableVector3D transformVectorCopy(final MutableVector3D path) {
        return new MutableVector3D(
            this.m00 * path.x + this.m01 * path.y + this.m02 * path.z,
            this.m10 * path.x + this.m11 * path.y + this.m12 * path.z,
            this.m20 * path.x + this.m21 * path.y + this.m22 * path.z
        );
    }

    @Override
    public void transformVectorInPlace(final MutableVector3D path) {
        // All three results are held in locals before any field is written, because each output
        // reads all three old components. Writing path.x first would corrupt the y and z results.
        final double tx = this.m00 * path.x + this.m01 * path.y + this.m02 * path.z;
        final double ty = this.m10 * path.x + this.m11 * path.y + this.m12 * path.z;
        final double tz = this.m20 * path.x + this.m21 * path.y + this.m22 * path.z;
        path.x = tx;
        path.y = ty;
        path.z = tz;
    }

    @Override
    public Point3D transformPoint3DCopy(final Point3D point) {
        // Computes the affine part with w = 1 implied, then passes the reciprocal of the
        // bottom-row sum to scale on the new point.
        final Point3D result = new Point3D(
            this.m00 * point.x + this.m01 * point.y + this.m02 * point.z + this.m03,
            this.m10 * point.x + this.m11 * point.y + this.m12 * point.z + this.m13,
            this.m20 * point.x + this.m21 * point.y + this.m22 * point.z + this.m23
        );
        result.scale(1.0d / (this.m30 * point.x + this.m31 * point.y + this.m32 * point.z + this.m33));
        return result;
    }

    @Override
    public Point3D transformMutablePoint(final MutablePoint point) {
        // Uses only point.x and point.y and treats the input as (x, y, 0, 1), the same way
        // transformPoint2D does. The division by w is done through scale.
        final Point3D result = new Point3D(
            this.m00 * point.x + this.m01 * point.y + this.m03,
            this.m10 * point.x + this.m11 * point.y + this.m13,
            this.m20 * point.x + this.m21 * point.y + this.m23
        );
        result.scale(1.0d / (this.m30 * point.x + this.m31 * point.y + this.m33));
        return result;
    }

    @Override
    public void transformPoint3DInPlace(final Point3D point) {
        final double tx = this.m00 * point.x + this.m01 * point.y + this.m02 * point.z + this.m03;
        final double ty = this.m10 * point.x + this.m11 * point.y + this.m12 * point.z + this.m13;
        final double tz = this.m20 * point.x + this.m21 * point.y + this.m22 * point.z + this.m23;
        // tw holds the reciprocal of the bottom-row sum, so the three writes below multiply rather
        // than divide. Every input field is read before any is written.
        final double tw = 1.0d / (
            this.m30 * point.x + this.m31 * point.y + this.m32 * point.z + this.m33
        );
        point.x = tx * tw;
        point.y = ty * tw;
        point.z = tz * tw;
    }

    @Override
    public MutableHomogeneousPoint4D transformHomogeneous(final MutableHomogeneousPoint4D point) {
        // Builds a new MutableHomogeneousPoint4D from point and runs the in-place routine on it,
        // so the arithmetic lives in one place.
        final MutableHomogeneousPoint4D result = new MutableHomogeneousPoint4D(point);
        this.transformHomogeneousInPlace(result);
        return result;
    }

    @Override
    public void transformHomogeneousInPlace(final MutableHomogeneousPoint4D point) {
        // Full 4×4 product using the point's own w. No division happens, so a resulting w of zero
        // is kept as it is. The four locals keep the old components readable until all outputs are
        // known.
        final double tx = this.m00 * point.x + this.m01 * point.y + this.m02 * point.z + this.m03 * point.w;
        final double ty = this.m10 * point.x + this.m11 * point.y + this.m12 * point.z + this.m13 * point.w;
        final double tz = this.m20 * point.x + this.m21 * point.y + this.m22 * point.z + this.m23 * point.w;
        final double tw = this.m30 * point.x + this.m31 * point.y + this.m32 * point.z + this.m33 * point.w;
        point.x = tx;
        point.y = ty;
        point.z = tz;
        point.w = tw;
    }

    @Override
    public HomogeneousPoint3 transformHomogeneousPoint(final HomogeneousPoint3 point) {
        // Same product as transformHomogeneousInPlace, but it reads the input only through getters
        // and returns a new HomogeneousPoint3DImpl.
        final double x = point.getX();
        final double y = point.getY();
        final double z = point.getZ();
        final double w = point.getW();
        final double tx = this.m00 * x + this.m01 * y + this.m02 * z + this.m03 * w;
        final double ty = this.m10 * x + this.m11 * y + this.m12 * z + this.m13 * w;
        final double tz = this.m20 * x + this.m21 * y + this.m22 * z + this.m23 * w;
        final double tw = this.m30 * x + this.m31 * y + this.m32 * z + this.m33 * w;
        return new HomogeneousPoint3DImpl(tx, ty, tz, tw);
    }

    @Override
    public HomogeneousPoint3 transformPoint3DHomogeneous(final Point3 point) {
        // Lifts a 3D point to (x, y, z, 1) and returns the raw homogeneous result without
        // dividing. A zero w therefore passes through to the caller, where transformPoint3D would
        // return UNDEFINED.
        final double x = point.getX();
        final double y = point.getY();
        final double z = point.getZ();
        final double tx = this.m00 * x + this.m01 * y + this.m02 * z + this.m03;
        final double ty = this.m10 * x + this.m11 * y + this.m12 * z + this.m13;
        final double tz = this.m20 * x + this.m21 * y + this.m22 * z + this.m23;
        final double tw = this.m30 * x + this.m31 * y + this.m32 * z + this.m33;

        return new HomogeneousPoint3DImpl(tx, ty, tz, tw);
    }

    @Override
    public Matrix4 concatenate(final Matrix4 matrix) {
        // A null argument acts like the identity: the result is a copy of this, built through the
        // Transform constructor.
        if (matrix == null) {
            return new Matrix4(this);
        }
        // Letters a..p name the other matrix's entries in row-major order (a = m00, b = m01, ...,
        // p = m33), read here grouped by column. Each result entry (i, j) is row i of this dotted
        // with column j of the other, so the result is this × matrix.
        final double a = matrix.m00;
        final double e = matrix.m10;
        final double i = matrix.m20;
        final double m = matrix.m30;
        final double b = matrix.m01;
        final double f = matrix.m11;
        final double j = matrix.m21;
        final double n = matrix.m31;
        final double c = matrix.m02;
        final double g = matrix.m12;
        final double k = matrix.m22;
        final double o = matrix.m32;
        final double d = matrix.m03;
        final double h = matrix.m13;
        final double l = matrix.m23;
        final double p = matrix.m33;
        return new Matrix4(
            this.m00 * a + this.m01 * e + this.m02 * i + this.m03 * m,
            this.m00 * b + this.m01 * f + this.m02 * j + this.m03 * n,
            this.m00 * c + this.m01 * g + this.m02 * k + this.m03 * o,
            this.m00 * d + this.m01 * h + this.m02 * l + this.m03 * p,

            this.m10 * a + this.m11 * e + this.m12 * i + this.m13 * m,
            this.m10 * b + this.m11 * f + this.m12 * j + this.m13 * n,
            this.m10 * c + this.m11 * g + this.m12 * k + this.m13 * o,
            this.m10 * d + this.m11 * h + this.m12 * l + this.m13 * p,

            this.m20 * a + this.m21 * e + this.m22 * i + this.m23 * m,
            this.m20 * b + this.m21 * f + this.m22 * j + this.m23 * n,
            this.m20 * c + this.m21 * g + this.m22 * k + this.m23 * o,
            this.m20 * d + this.m21 * h + this.m22 * l + this.m23 * p,

            this.m30 * a + this.m31 * e + this.m32 * i + this.m33 * m,
            this.m30 * b + this.m31 * f + this.m32 * j + this.m33 * n,
            this.m30 * c + this.m31 * g + this.m32 * k + this.m33 * o,
            this.m30 * d + this.m31 * h + this.m32 * l + this.m33 * p
        );
    }

    @Override
    public Transform concatenate(final Transform transform) {
        // A null or identity argument skips the multiplication and returns this matrix's entries
        // through Transform.of. Any other transform is handed to the concatenateMatrix4x4 overload
        // that takes a Transform.
        if (transform != null && !transform.isIdentity()) {
            return this.concatenateMatrix4x4(transform);
        }
        return Transform.of(
            this.m00,
            this.m01,
            this.m02,
            this.m03,

            this.m10,
            this.m11,
            this.m12,
            this.m13,

            this.m20,
            this.m21,
            this.m22,
            this.m23,

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    @Override
    public Transform preConcatenate(final Transform transform) {
        // transform must not be null, because isIdentity is called on it directly. In the identity
        // case this matrix's own entries are returned without any multiplication.
        if (transform.isIdentity()) {
            return Transform.of(
                this.m00,
                this.m01,
                this.m02,
                this.m03,

                this.m10,
                this.m11,
                this.m12,
                this.m13,

                this.m20,
                this.m21,
                this.m22,
                this.m23,

                this.m30,
                this.m31,
                this.m32,
                this.m33
            );
        }
        // Non-identity transforms go to the preConcatenateMatrix4x4 overload that takes a
        // Transform.
        return this.preConcatenateMatrix4x4(transform);
    }

    @Override
    public Transform concatenateTranslation(final Translation translation) {
        // Multiplies this on the right by a pure translation [I | (r, s, t)]. Columns 0-2 stay as
        // they are, and column 3 becomes this applied to (r, s, t, 1). For an identity matrix and
        // translation (1, 2, 3), the new column 3 is (1, 2, 3, 1).
        final double r = translation.getTx();
        final double s = translation.getTy();
        final double t = translation.getTz();
        return Transform.of(
            this.m00,
            this.m01,
            this.m02,
            this.m00 * r + this.m01 * s + this.m02 * t + this.m03,

            this.m10,
            this.m11,
            this.m12,
            this.m10 * r + this.m11 * s + this.m12 * t + this.m13,

            this.m20,
            this.m21,
            this.m22,
            this.m20 * r + this.m21 * s + this.m22 * t + this.m23,

            this.m30,
            this.m31,
            this.m32,
            this.m30 * r + this.m31 * s + this.m32 * t + this.m33
        );
    }

    @Override
    public Transform preConcatenateTranslation(final Translation translation) {
        // Multiplies the translation on the left. Each of rows 0-2 gains the bottom row scaled by
        // its translation component, and row 3 is unchanged. For identity and tx = 5, m03 becomes
        // 0 + 5 × 1 = 5, while m00 stays 1 because m30 is 0.
        final double r = translation.getTx();
        final double s = translation.getTy();
        final double t = translation.getTz();
        return Transform.of(
            this.m00 + (r * this.m30),
            this.m01 + (r * this.m31),
            this.m02 + (r * this.m32),
            this.m03 + (r * this.m33),

            this.m10 + (s * this.m30),
            this.m11 + (s * this.m31),
            this.m12 + (s * this.m32),
            this.m13 + (s * this.m33),

            this.m20 + (t * this.m30),
            this.m21 + (t * this.m31),
            this.m22 + (t * this.m32),
            this.m23 + (t * this.m33),

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    @Override
    public Transform concatenateScale(final ScalingTransform scale) {
        // Right-multiplying by diag(sx, sy, sz, 1) scales columns 0, 1 and 2 by the x, y and z
        // factors and leaves column 3 untouched. Scaling identity by (2, 1, 1) only doubles m00.
        final double r = scale.getScaleX();
        final double s = scale.getScaleY();
        final double t = scale.getScaleZ();
        return Transform.of(
            this.m00 * r,
            this.m01 * s,
            this.m02 * t,
            this.m03,

            this.m10 * r,
            this.m11 * s,
            this.m12 * t,
            this.m13,

            this.m20 * r,
            this.m21 * s,
            this.m22 * t,
            this.m23,

            this.m30 * r,
            this.m31 * s,
            this.m32 * t,
            this.m33
        );
    }

    @Override
    public Transform preConcatenateScale(final ScalingTransform scale) {
        // Left-multiplying by the same diagonal scales rows 0, 1 and 2 instead, including their
        // translation entries, and keeps row 3. A translation of 3 in m03 therefore becomes 6
        // under an x scale of 2.
        final double r = scale.getScaleX();
        final double s = scale.getScaleY();
        final double t = scale.getScaleZ();
        return Transform.of(
            r * this.m00,
            r * this.m01,
            r * this.m02,
            r * this.m03,

            s * this.m10,
            s * this.m11,
            s * this.m12,
            s * this.m13,

            t * this.m20,
            t * this.m21,
            t * this.m22,
            t * this.m23,

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    @Override
    public Transform concatenateScaleTranslate(final ScaleTranslateTransform3D transform) {
        // Treats the argument as [diag(r, s, t) | (u, v, w)] with bottom row 0, 0, 0, 1.
        // Right-multiplying scales columns 0-2 as concatenateScale does and sets column 3 to this
        // applied to (u, v, w, 1), as concatenateTranslation does. Here w is a translation
        // component, not a homogeneous coordinate.
        final double r = transform.getScaleX();
        final double s = transform.getScaleY();
        final double t = transform.getScaleZ();
        final double u = transform.getTranslateX();
        final double v = transform.getTranslateY();
        final double w = transform.getTranslateZ();

        return Transform.of(
            this.m00 * r,
            this.m01 * s,
            this.m02 * t,
            this.m00 * u + this.m01 * v + this.m02 * w + this.m03,

            this.m10 * r,
            this.m11 * s,
            this.m12 * t,
            this.m10 * u + this.m11 * v + this.m12 * w + this.m13,

            this.m20 * r,
            this.m21 * s,
            this.m22 * t,
            this.m20 * u + this.m21 * v + this.m22 * w + this.m23,

            this.m30 * r,
            this.m31 * s,
            this.m32 * t,
            this.m30 * u + this.m31 * v + this.m32 * w + this.m33
        );
    }

    @Override
    public Transform preConcatenateScaleTranslate(final ScaleTranslateTransform3D transform) {
        // Left-multiplies by the same matrix: row i becomes its scale factor times row i plus its
        // translation component times row 3, and row 3 is kept. With this = identity, r = 2 and u
        // = 7, row 0 becomes (2, 0, 0, 7).
        final double r = transform.getScaleX();
        final double s = transform.getScaleY();
        final double t = transform.getScaleZ();
        final double u = transform.getTranslateX();
        final double v = transform.getTranslateY();
        final double w = transform.getTranslateZ();

        return Transform.of(
            r * this.m00 + u * this.m30,
            r * this.m01 + u * this.m31,
            r * this.m02 + u * this.m32,
            r * this.m03 + u * this.m33,

            s * this.m10 + v * this.m30,
            s * this.m11 + v * this.m31,
            s * this.m12 + v * this.m32,
            s * this.m13 + v * this.m33,

            t * this.m20 + w * this.m30,
            t * this.m21 + w * this.m31,
            t * this.m22 + w * this.m32,
            t * this.m23 + w * this.m33,

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    @Override
    public Transform concatenateMatrix3x3(final Matrix3x3 matrix) {
        // Unpacks the 3×3 entries in row-major order, the order the nine-argument overload
        // expects.
        return this.concatenateMatrix3x3(
            matrix.getM00(),
            matrix.getM01(),
            matrix.getM02(),
            matrix.getM10(),
            matrix.getM11(),
            matrix.getM12(),
            matrix.getM20(),
            matrix.getM21(),
            matrix.getM22()
        );
    }

    @Override
    public Transform preConcatenateMatrix3x3(final Matrix3x3 matrix) {
        return this.preConcatenateMatrix3x3(
            matrix.getM00(),
            matrix.getM01(),
            matrix.getM02(),
            matrix.getM10(),
            matrix.getM11(),
            matrix.getM12(),
            matrix.getM20(),
            matrix.getM21(),
            matrix.getM22()
        );
    }

    @Override
    public Transform concatenateMatrix3x4(final Matrix3x4 matrix) {
        // Unpacks the 3×4 entries row by row into the twelve-argument overload, so v3, v7 and v11
        // carry the translation column.
        return this.concatenateMatrix3x4(
            matrix.getM00(),
            matrix.getM01(),
            matrix.getM02(),
            matrix.getM03(),
            matrix.getM10(),
            matrix.getM11(),
            matrix.getM12(),
            matrix.getM13(),
            matrix.getM20(),
            matrix.getM21(),
            matrix.getM22(),
            matrix.getM23()
        );
    }

    @Override
    public Transform preConcatenateMatrix3x4(final Matrix3x4 matrix) {
        return this.preConcatenateMatrix3x4(
            matrix.getM00(),
            matrix.getM01(),
            matrix.getM02(),
            matrix.getM03(),
            matrix.getM10(),
            matrix.getM11(),
            matrix.getM12(),
            matrix.getM13(),
            matrix.getM20(),
            matrix.getM21(),
            matrix.getM22(),
            matrix.getM23()
        );
    }

    /**
     * The nine values form a row-major 3×3 block (v0 v1 v2 / v3 v4 v5 / v6 v7 v8), embedded in a
     * 4×4 with zero translation and bottom row 0, 0, 0, 1. Right-multiplying therefore rewrites
     * columns 0-2 from this matrix's columns 0-2 and leaves column 3 as it was.
     */
    @Override
    public Transform concatenateMatrix3x3(
        double v0,
        double v1,
        double v2,

        double v3,
        double v4,
        double v5,

        double v6,
        double v7,
        double v8
    ) {
        return Transform.of(
            this.m00 * v0 + this.m01 * v3 + this.m02 * v6,
            this.m00 * v1 + this.m01 * v4 + this.m02 * v7,
            this.m00 * v2 + this.m01 * v5 + this.m02 * v8,
            this.m03,

            this.m10 * v0 + this.m11 * v3 + this.m12 * v6,
            this.m10 * v1 + this.m11 * v4 + this.m12 * v7,
            this.m10 * v2 + this.m11 * v5 + this.m12 * v8,
            this.m13,

            this.m20 * v0 + this.m21 * v3 + this.m22 * v6,
            this.m20 * v1 + this.m21 * v4 + this.m22 * v7,
            this.m20 * v2 + this.m21 * v5 + this.m22 * v8,
            this.m23,

            this.m30 * v0 + this.m31 * v3 + this.m32 * v6,
            this.m30 * v1 + this.m31 * v4 + this.m32 * v7,
            this.m30 * v2 + this.m31 * v5 + this.m32 * v8,
            this.m33
        );
    }

    /**
     * The twelve values are a row-major 3×4 matrix whose translation column is v3, v7 and v11,
     * completed by the row 0, 0, 0, 1. Columns 0-2 mix this matrix's first three columns. Column 3
     * also adds this matrix's column 3, which is the contribution of that implied 1.
     */
    @Override
    public Transform concatenateMatrix3x4(
        double v0,
        double v1,
        double v2,
        double v3,

        double v4,
        double v5,
        double v6,
        double v7,

        double v8,
        double v9,
        double v10,
        double v11
    ) {
        return Transform.of(
            this.m00 * v0 + this.m01 * v4 + this.m02 * v8,
            this.m00 * v1 + this.m01 * v5 + this.m02 * v9,
            this.m00 * v2 + this.m01 * v6 + this.m02 * v10,
            this.m00 * v3 + this.m01 * v7 + this.m02 * v11 + this.m03,

            this.m10 * v0 + this.m11 * v4 + this.m12 * v8,
            this.m10 * v1 + this.m11 * v5 + this.m12 * v9,
            this.m10 * v2 + this.m11 * v6 + this.m12 * v10,
            this.m10 * v3 + this.m11 * v7 + this.m12 * v11 + this.m13,

            this.m20 * v0 + this.m21 * v4 + this.m22 * v8,
            this.m20 * v1 + this.m21 * v5 + this.m22 * v9,
            this.m20 * v2 + this.m21 * v6 + this.m22 * v10,
            this.m20 * v3 + this.m21 * v7 + this.m22 * v11 + this.m23,

            this.m30 * v0 + this.m31 * v4 + this.m32 * v8,
            this.m30 * v1 + this.m31 * v5 + this.m32 * v9,
            this.m30 * v2 + this.m31 * v6 + this.m32 * v10,
            this.m30 * v3 + this.m31 * v7 + this.m32 * v11 + this.m33

        );
    }

    /**
     * Takes sixteen row-major values v0..v15. Entry (i, j) is row i of this dotted with column j
     * of the argument, which is (vj, vj+4, vj+8, vj+12).
     */
    @Override
    public Transform concatenateMatrix4x4(
        double v0,
        double v1,
        double v2,
        double v3,
        double v4,
        double v5,
        double v6,
        double v7,
        double v8,
        double v9,
        double v10,
        double v11,
        double v12,
        double v13,
        double v14,
        double v15
    ) {
        return Transform.of(
            this.m00 * v0 + this.m01 * v4 + this.m02 * v8 + this.m03 * v12,
            this.m00 * v1 + this.m01 * v5 + this.m02 * v9 + this.m03 * v13,
            this.m00 * v2 + this.m01 * v6 + this.m02 * v10 + this.m03 * v14,
            this.m00 * v3 + this.m01 * v7 + this.m02 * v11 + this.m03 * v15,

            this.m10 * v0 + this.m11 * v4 + this.m12 * v8 + this.m13 * v12,
            this.m10 * v1 + this.m11 * v5 + this.m12 * v9 + this.m13 * v13,
            this.m10 * v2 + this.m11 * v6 + this.m12 * v10 + this.m13 * v14,
            this.m10 * v3 + this.m11 * v7 + this.m12 * v11 + this.m13 * v15,

            this.m20 * v0 + this.m21 * v4 + this.m22 * v8 + this.m23 * v12,
            this.m20 * v1 + this.m21 * v5 + this.m22 * v9 + this.m23 * v13,
            this.m20 * v2 + this.m21 * v6 + this.m22 * v10 + this.m23 * v14,
            this.m20 * v3 + this.m21 * v7 + this.m22 * v11 + this.m23 * v15,

            this.m30 * v0 + this.m31 * v4 + this.m32 * v8 + this.m33 * v12,
            this.m30 * v1 + this.m31 * v5 + this.m32 * v9 + this.m33 * v13,
            this.m30 * v2 + this.m31 * v6 + this.m32 * v10 + this.m33 * v14,
            this.m30 * v3 + this.m31 * v7 + this.m32 * v11 + this.m33 * v15
        );
    }

    /**
     * Left-multiplies by the embedded 3×3. Rows 0-2 become combinations of this matrix's rows 0-2,
     * weighted by the block's rows and including the translation entries, and row 3 stays. With v1
     * = v3 = v8 = 1 and the rest zero, the result is this with rows 0 and 1 swapped.
     */
    @Override
    public Transform preConcatenateMatrix3x3(
        double v0,
        double v1,
        double v2,

        double v3,
        double v4,
        double v5,

        double v6,
        double v7,
        double v8
    ) {
        return Transform.of(
            v0 * this.m00 + v1 * this.m10 + v2 * this.m20,
            v0 * this.m01 + v1 * this.m11 + v2 * this.m21,
            v0 * this.m02 + v1 * this.m12 + v2 * this.m22,
            v0 * this.m03 + v1 * this.m13 + v2 * this.m23,

            v3 * this.m00 + v4 * this.m10 + v5 * this.m20,
            v3 * this.m01 + v4 * this.m11 + v5 * this.m21,
            v3 * this.m02 + v4 * this.m12 + v5 * this.m22,
            v3 * this.m03 + v4 * this.m13 + v5 * this.m23,

            v6 * this.m00 + v7 * this.m10 + v8 * this.m20,
            v6 * this.m01 + v7 * this.m11 + v8 * this.m21,
            v6 * this.m02 + v7 * this.m12 + v8 * this.m22,
            v6 * this.m03 + v7 * this.m13 + v8 * this.m23,

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    /**
     * Works as the 3×3 case, but each new row 0-2 also adds this matrix's row 3, weighted by the
     * argument's translation entry (v3, v7, v11). Row 3 is kept because the argument's implied
     * bottom row is 0, 0, 0, 1.
     */
    @Override
    public Transform preConcatenateMatrix3x4(
        double v0,
        double v1,
        double v2,
        double v3,

        double v4,
        double v5,
        double v6,
        double v7,

        double v8,
        double v9,
        double v10,
        double v11
    ) {
        return Transform.of(
            v0 * this.m00 + v1 * this.m10 + v2 * this.m20 + v3 * this.m30,
            v0 * this.m01 + v1 * this.m11 + v2 * this.m21 + v3 * this.m31,
            v0 * this.m02 + v1 * this.m12 + v2 * this.m22 + v3 * this.m32,
            v0 * this.m03 + v1 * this.m13 + v2 * this.m23 + v3 * this.m33,

            v4 * this.m00 + v5 * this.m10 + v6 * this.m20 + v7 * this.m30,
            v4 * this.m01 + v5 * this.m11 + v6 * this.m21 + v7 * this.m31,
            v4 * this.m02 + v5 * this.m12 + v6 * this.m22 + v7 * this.m32,
            v4 * this.m03 + v5 * this.m13 + v6 * this.m23 + v7 * this.m33,

            v8 * this.m00 + v9 * this.m10 + v10 * this.m20 + v11 * this.m30,
            v8 * this.m01 + v9 * this.m11 + v10 * this.m21 + v11 * this.m31,
            v8 * this.m02 + v9 * this.m12 + v10 * this.m22 + v11 * this.m32,
            v8 * this.m03 + v9 * this.m13 + v10 * this.m23 + v11 * this.m33,

            this.m30,
            this.m31,
            this.m32,
            this.m33
        );
    }

    /**
     * Full product argument × this, with the sixteen values in row-major order. Row 3 is
     * recomputed from v12..v15 here rather than kept.
     */
    @Override
    public Transform preConcatenateMatrix4x4(
        double v0,
        double v1,
        double v2,
        double v3,

        double v4,
        double v5,
        double v6,
        double v7,

        double v8,
        double v9,
        double v10,
        double v11,

        double v12,
        double v13,
        double v14,
        double v15
    ) {
        return Transform.of(
            v0 * this.m00 + v1 * this.m10 + v2 * this.m20 + v3 * this.m30,
            v0 * this.m01 + v1 * this.m11 + v2 * this.m21 + v3 * this.m31,
            v0 * this.m02 + v1 * this.m12 + v2 * this.m22 + v3 * this.m32,
            v0 * this.m03 + v1 * this.m13 + v2 * this.m23 + v3 * this.m33,

            v4 * this.m00 + v5 * this.m10 + v6 * this.m20 + v7 * this.m30,
            v4 * this.m01 + v5 * this.m11 + v6 * this.m21 + v7 * this.m31,
            v4 * this.m02 + v5 * this.m12 + v6 * this.m22 + v7 * this.m32,
            v4 * this.m03 + v5 * this.m13 + v6 * this.m23 + v7 * this.m33,

            v8 * this.m00 + v9 * this.m10 + v10 * this.m20 + v11 * this.m30,
            v8 * this.m01 + v9 * this.m11 + v10 * this.m21 + v11 * this.m31,
            v8 * this.m02 + v9 * this.m12 + v10 * this.m22 + v11 * this.m32,
            v8 * this.m03 + v9 * this.m13 + v10 * this.m23 + v11 * this.m33,

            v12 * this.m00 + v13 * this.m10 + v14 * this.m20 + v15 * this.m30,
            v12 * this.m01 + v13 * this.m11 + v14 * this.m21 + v15 * this.m31,
            v12 * this.m02 + v13 * this.m12 + v14 * this.m22 + v15 * this.m32,
            v12 * this.m03 + v13 * this.m13 + v14 * this.m23 + v15 * this.m33
        );
    }

    public void preConcatenateInPlace(final Transform transform) {
        // Computes transform × this into this matrix. A transform that reports itself as
        // perspective uses all sixteen of its entries and rewrites all four rows.
        if (transform.isPerspective()) {
            // All of the other transform's entries are read into locals before any field changes.
            // This means that even if transform is this same object, no read sees a partly updated
            // matrix.
            double o00 = transform.getM00();
            double o10 = transform.getM10();
            double o20 = transform.getM20();
            double o30 = transform.getM30();
            double o01 = transform.getM01();
            double o11 = transform.getM11();
            double o21 = transform.getM21();
            double o31 = transform.getM31();
            double o02 = transform.getM02();
            double o12 = transform.getM12();
            double o22 = transform.getM22();
            double o32 = transform.getM32();
            double o03 = transform.getM03();
            double o13 = transform.getM13();
            double o23 = transform.getM23();
            double o33 = transform.getM33();

            // First column
            double t1 = o00 * this.m00 + o01 * this.m10 + o02 * this.m20 + o03 * this.m30;
            double t2 = o10 * this.m00 + o11 * this.m10 + o12 * this.m20 + o13 * this.m30;
            double t3 = o20 * this.m00 + o21 * this.m10 + o22 * this.m20 + o23 * this.m30;
            double t4 = o30 * this.m00 + o31 * this.m10 + o32 * this.m20 + o33 * this.m30;
            // A column of the result depends only on the same column of this (the transform times
            // that column), so each column can be overwritten as soon as its four values are
            // known. t1..t4 hold those values because each one is computed from all four old
            // entries of the column.
            this.m00 = t1;
            this.m10 = t2;
            this.m20 = t3;
            this.m30 = t4;

            // Second column
            t1 = o00 * this.m01 + o01 * this.m11 + o02 * this.m21 + o03 * this.m31;
            t2 = o10 * this.m01 + o11 * this.m11 + o12 * this.m21 + o13 * this.m31;
            t3 = o20 * this.m01 + o21 * this.m11 + o22 * this.m21 + o23 * this.m31;
            t4 = o30 * this.m01 + o31 * this.m11 + o32 * this.m21 + o33 * this.m31;
            this.m01 = t1;
            this.m11 = t2;
            this.m21 = t3;
            this.m31 = t4;

            // Third column
            t1 = o00 * this.m02 + o01 * this.m12 + o02 * this.m22 + o03 * this.m32;
            t2 = o10 * this.m02 + o11 * this.m12 + o12 * this.m22 + o13 * this.m32;
            t3 = o20 * this.m02 + o21 * this.m12 + o22 * this.m22 + o23 * this.m32;
            t4 = o30 * this.m02 + o31 * this.m12 + o32 * this.m22 + o33 * this.m32;
            this.m02 = t1;
            this.m12 = t2;
            this.m22 = t3;
            this.m32 = t4;

            // Fourth column
            t1 = o00 * this.m03 + o01 * this.m13 + o02 * this.m23 + o03 * this.m33;
            t2 = o10 * this.m03 + o11 * this.m13 + o12 * this.m23 + o13 * this.m33;
            t3 = o20 * this.m03 + o21 * this.m13 + o22 * this.m23 + o23 * this.m33;
            t4 = o30 * this.m03 + o31 * this.m13 + o32 * this.m23 + o33 * this.m33;
            this.m03 = t1;
            this.m13 = t2;
            this.m23 = t3;
            this.m33 = t4;
        } else {
            // Otherwise it will be affine
            double o00 = transform.getM00();
            // The bottom row of transform is not read, so the product is computed as if it were 0,
            // 0, 0, 1. Only rows 0-2 of this change; m30..m33 keep their values and still feed
            // every column's sums through o03, o13 and o23.
            double o10 = transform.getM10();
            double o20 = transform.getM20();
            double o01 = transform.getM01();
            double o11 = transform.getM11();
            double o21 = transform.getM21();
            double o02 = transform.getM02();
            double o12 = transform.getM12();
            double o22 = transform.getM22();
            double o03 = transform.getM03();
            double o13 = transform.getM13();
            double o23 = transform.getM23();

            // First column
            double t1 = o00 * this.m00 + o01 * this.m10 + o02 * this.m20 + o03 * this.m30;
            double t2 = o10 * this.m00 + o11 * this.m10 + o12 * this.m20 + o13 * this.m30;
            double t3 = o20 * this.m00 + o21 * this.m10 + o22 * this.m20 + o23 * this.m30;
            // As in the perspective branch, overwriting column by column is sound because each
            // column's new values come only from that column's old ones.
            this.m00 = t1;
            this.m10 = t2;
            this.m20 = t3;

            // Second column
            t1 = o00 * this.m01 + o01 * this.m11 + o02 * this.m21 + o03 * this.m31;
            t2 = o10 * this.m01 + o11 * this.m11 + o12 * this.m21 + o13 * this.m31;
            t3 = o20 * this.m01 + o21 * this.m11 + o22 * this.m21 + o23 * this.m31;
            this.m01 = t1;
            this.m11 = t2;
            this.m21 = t3;

            // Third column
            t1 = o00 * this.m02 + o01 * this.m12 + o02 * this.m22 + o03 * this.m32;
            t2 = o10 * this.m02 + o11 * this.m12 + o12 * this.m22 + o13 * this.m32;
            t3 = o20 * this.m02 + o21 * this.m12 + o22 * this.m22 + o23 * this.m32;
            this.m02 = t1;
            this.m12 = t2;
            this.m22 = t3;

            // Fourth column
            t1 = o00 * this.m03 + o01 * this.m13 + o02 * this.m23 + o03 * this.m33;
            t2 = o10 * this.m03 + o11 * this.m13 + o12 * this.m23 + o13 * this.m33;
            t3 = o20 * this.m03 + o21 * this.m13 + o22 * this.m23 + o23 * this.m33;
            this.m03 = t1;
            this.m13 = t2;
            this.m23 = t3;
        }
    }

    /**
     * Changes this matrix to transform × this, so the transform applies after it.
     */
    public void multiplyBy(final Transform transform) {
        set(preConcatenate(transform));
    }

    @Override
    public double[] toArray() {
        // Returns a new array in row-major order, the same order setValues reads with
        // MemoryLayout.RowMajor, so toArray followed by setValues(RowMajor, ...) restores the same
        // entries.
        return new double[] {
            this.m00,
            this.m01,
            this.m02,
            this.m03,
            this.m10,
            this.m11,
            this.m12,
            this.m13,
            this.m20,
            this.m21,
            this.m22,
            this.m23,
            this.m30,
            this.m31,
            this.m32,
            this.m33
        };
    }

    @Override
    public double getDeterminant() {
        // Cofactor expansion along row 0: each first-row entry times the determinant of its 3×3
        // minor, with signs +, -, +, -, and each minor expanded in turn along its own first row.
        // For identity this gives 1. For diag(2, 3, 4, 5) only the m00 term survives, giving 2 × 3
        // × 4 × 5 = 120.
        return this.m00 * (this.m11 * (
            this.m22 * this.m33 - this.m23 * this.m32
        ) - this.m12 * (
            this.m21 * this.m33 - this.m23 * this.m31
        ) + this.m13 * (
            this.m21 * this.m32 - this.m22 * this.m31
        )) - this.m01 * (
            this.m10 * (this.m22 * this.m33 - this.m23 * this.m32) - this.m12 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m13 * (this.m20 * this.m32 - this.m22 * this.m30)
        ) + this.m02 * (
            this.m10 * (this.m21 * this.m33 - this.m23 * this.m31) - this.m11 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m13 * (this.m20 * this.m31 - this.m21 * this.m30)
        ) - this.m03 * (
            this.m10 * (this.m21 * this.m32 - this.m22 * this.m31) - this.m11 * (this.m20 * this.m32 - this.m22 * this.m30) + this.m12 * (this.m20 * this.m31 - this.m21 * this.m30)
        );
    }

    @Override
    public Matrix4 invert() {
        final double det = this.getDeterminant();
        // Only an exactly zero determinant returns null, so callers must check for null. A nearly
        // singular matrix still passes and can give very large entries.
        if (det == 0.0d) {
            return null;
        }
        final double inv = 1.0d / det;
        // Adjugate over determinant: result entry (i, j) is the cofactor of entry (j, i) of this,
        // times 1/det, with the sign (-1)^(i+j) carried as inv or -inv. For diag(2, 4, 1, 1), det
        // = 8 and the new m00 is (4 × 1 × 1) / 8 = 0.5, the reciprocal of 2.
        return new Matrix4(
            inv * (this.m11 * (this.m22 * this.m33 - this.m23 * this.m32) - this.m12 * (this.m21 * this.m33 - this.m23 * this.m31) + this.m13 * (this.m21 * this.m32 - this.m22 * this.m31)),
            -inv * (this.m01 * (this.m22 * this.m33 - this.m23 * this.m32) - this.m02 * (this.m21 * this.m33 - this.m23 * this.m31) + this.m03 * (this.m21 * this.m32 - this.m22 * this.m31)),
            inv * (this.m01 * (this.m12 * this.m33 - this.m13 * this.m32) - this.m02 * (this.m11 * this.m33 - this.m13 * this.m31) + this.m03 * (this.m11 * this.m32 - this.m12 * this.m31)),
            -inv * (this.m01 * (this.m12 * this.m23 - this.m13 * this.m22) - this.m02 * (this.m11 * this.m23 - this.m13 * this.m21) + this.m03 * (this.m11 * this.m22 - this.m12 * this.m21)),

            -inv * (this.m10 * (this.m22 * this.m33 - this.m23 * this.m32) - this.m12 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m13 * (this.m20 * this.m32 - this.m22 * this.m30)),
            inv * (this.m00 * (this.m22 * this.m33 - this.m23 * this.m32) - this.m02 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m03 * (this.m20 * this.m32 - this.m22 * this.m30)),
            -inv * (this.m00 * (this.m12 * this.m33 - this.m13 * this.m32) - this.m02 * (this.m10 * this.m33 - this.m13 * this.m30) + this.m03 * (this.m10 * this.m32 - this.m12 * this.m30)),
            inv * (this.m00 * (this.m12 * this.m23 - this.m13 * this.m22) - this.m02 * (this.m10 * this.m23 - this.m13 * this.m20) + this.m03 * (this.m10 * this.m22 - this.m12 * this.m20)),

            inv * (this.m10 * (this.m21 * this.m33 - this.m23 * this.m31) - this.m11 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m13 * (this.m20 * this.m31 - this.m21 * this.m30)),
            -inv * (this.m00 * (this.m21 * this.m33 - this.m23 * this.m31) - this.m01 * (this.m20 * this.m33 - this.m23 * this.m30) + this.m03 * (this.m20 * this.m31 - this.m21 * this.m30)),
            inv * (this.m00 * (this.m11 * this.m33 - this.m13 * this.m31) - this.m01 * (this.m10 * this.m33 - this.m13 * this.m30) + this.m03 * (this.m10 * this.m31 - this.m11 * this.m30)),
            -inv * (this.m00 * (this.m11 * this.m23 - this.m13 * this.m21) - this.m01 * (this.m10 * this.m23 - this.m13 * this.m20) + this.m03 * (this.m10 * this.m21 - this.m11 * this.m20)),

            -inv * (this.m10 * (this.m21 * this.m32 - this.m22 * this.m31) - this.m11 * (this.m20 * this.m32 - this.m22 * this.m30) + this.m12 * (this.m20 * this.m31 - this.m21 * this.m30)),
            inv * (this.m00 * (this.m21 * this.m32 - this.m22 * this.m31) - this.m01 * (this.m20 * this.m32 - this.m22 * this.m30) + this.m02 * (this.m20 * this.m31 - this.m21 * this.m30)),
            -inv * (this.m00 * (this.m11 * this.m32 - this.m12 * this.m31) - this.m01 * (this.m10 * this.m32 - this.m12 * this.m30) + this.m02 * (this.m10 * this.m31 - this.m11 * this.m30)),
            inv * (this.m00 * (this.m11 * this.m22 - this.m12 * this.m21) - this.m01 * (this.m10 * this.m22 - this.m12 * this.m20) + this.m02 * (this.m10 * this.m21 - this.m11 * this.m20))
        );
    }

    @Override
    public boolean isPerspective() {
        // Uses exact comparisons, so any bottom row other than 0, 0, 0, 1 counts as perspective,
        // including 0, 0, 0, 2 or a one-ulp rounding error. preConcatenateInPlace asks its
        // argument this question to choose between its two branches.
        return (
            this.m33 != 1.0d ||
            this.m32 != 0.0d ||
            this.m30 != 0.0d ||
            this.m31 != 0.0d
        );
    }

    @Override
    public boolean hasTranslation() {
        // Checks column 3 of rows 0-2. Since -0.0 != 0.0 is false in Java, negative zero counts as
        // no translation, while NaN counts as translation.
        return (
            this.m03 != 0.0d ||
            this.m13 != 0.0d ||
            this.m23 != 0.0d
        );
    }

    @Override
    public boolean isIdentity() {
        // Uses exact equality on all sixteen entries, so a product that is identity only up to
        // rounding reports false. concatenate and preConcatenate call isIdentity on their argument
        // to decide whether to skip the multiplication.
        return this.m00 == 1.0 &&
            this.m01 == 0.0 &&
            this.m02 == 0.0 &&
            this.m03 == 0.0 &&

            this.m10 == 0.0 &&
            this.m11 == 1.0 &&
            this.m12 == 0.0 &&
            this.m13 == 0.0 &&

            this.m20 == 0.0 &&
            this.m21 == 0.0 &&
            this.m22 == 1.0 &&
            this.m23 == 0.0 &&

            this.m30 == 0.0 &&
            this.m31 == 0.0 &&
            this.m32 == 0.0 &&
            this.m33 == 1.0;
    }

    /**
     * Keeps clone protected and defers to the superclass implementation, so outside code cannot
     * call it. The Transform constructor is the public way to copy, and concatenate uses it for a
     * null argument.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
