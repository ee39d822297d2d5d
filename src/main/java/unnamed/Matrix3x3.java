package unnamed;

/**
 * A linear transformation of 3D space, given by a 3×3 matrix whose entries can be changed; it has no translation.
 */
public class Matrix3x3 extends AbstractMatrix {
    private double m00;
    private double m01;
    private double m02;
    private double m10;
    private double m11;
    private double m12;
    private double m20;
    private double m21;
    private double m22;

    /** Creates the identity. */
    public Matrix3x3() {
        this.m00 = 1;
        this.m01 = 0;
        this.m02 = 0;
        this.m10 = 0;
        this.m11 = 1;
        this.m12 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 1;
    }

    /** Creates the matrix of the entries, given row by row. */
    public Matrix3x3(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /** Copies the linear part of the transformation; no transformation ({@code null}) gives the identity. */
    public Matrix3x3(Transform transform) {
        // A null transformation gives the identity.
        final Transform t = transform == null ? Transform.IDENTITY : transform;
        // Only the upper left 3×3 entries are read; the translation of t is dropped.
        this.m00 = t.getM00();
        this.m01 = t.getM01();
        this.m02 = t.getM02();
        this.m10 = t.getM10();
        this.m11 = t.getM11();
        this.m12 = t.getM12();
        this.m20 = t.getM20();
        this.m21 = t.getM21();
        this.m22 = t.getM22();
    }

    @Override
    public double getM00() {
        return m00;
    }

    @Override
    public double getM01() {
        return m01;
    }

    @Override
    public double getM02() {
        return m02;
    }

    /**
     * Column 3 and row 3 are fixed, so seen as a 4×4 matrix this transformation never translates.
     */
    @Override
    public double getM03() {
        return 0;
    }

    @Override
    public double getM10() {
        return m10;
    }

    @Override
    public double getM11() {
        return m11;
    }

    @Override
    public double getM12() {
        return m12;
    }

    @Override
    public double getM13() {
        return 0;
    }

    @Override
    public double getM20() {
        return m20;
    }

    @Override
    public double getM21() {
        return m21;
    }

    @Override
    public double getM22() {
        return m22;
    }

    @Override
    public double getM23() {
        return 0;
    }

    @Override
    public double getM30() {
        return 0;
    }

    @Override
    public double getM31() {
        return 0;
    }

    @Override
    public double getM32() {
        return 0;
    }

    @Override
    public double getM33() {
        return 1;
    }

    /** Sets the entry of row 0, column 0. */
    public void setM00(double value) {
        this.m00 = value;
    }

    /** Sets the entry of row 0, column 1. */
    public void setM01(double value) {
        this.m01 = value;
    }

    /** Sets the entry of row 0, column 2. */
    public void setM02(double value) {
        this.m02 = value;
    }

    /** Sets the entry of row 1, column 0. */
    public void setM10(double value) {
        this.m10 = value;
    }

    /** Sets the entry of row 1, column 1. */
    public void setM11(double value) {
        this.m11 = value;
    }

    /** Sets the entry of row 1, column 2. */
    public void setM12(double value) {
        this.m12 = value;
    }

    /** Sets the entry of row 2, column 0. */
    public void setM20(double value) {
        this.m20 = value;
    }

    /** Sets the entry of row 2, column 1. */
    public void setM21(double value) {
        this.m21 = value;
    }

    /** Sets the entry of row 2, column 2. */
    public void setM22(double value) {
        this.m22 = value;
    }

    /** Returns the determinant. */
    public double determinant() {
        // Cofactor expansion along row 0; the identity gives 1, and a matrix with linearly
        // dependent columns gives 0.
        return m00 * (m11 * m22 - m12 * m21) - m01 * (m10 * m22 - m12 * m20) + m02 * (m10 * m21 - m11 * m20);
    }

    /** Returns the matrix whose columns are the three vectors. */
    public static Matrix3x3 fromColumns(Vector3D c0, Vector3D c1, Vector3D c2) {
        // c0 fills column 0 (m00, m10, m20), c1 column 1 and c2 column 2.
        return new Matrix3x3(c0.getX(), c1.getX(), c2.getX(), c0.getY(), c1.getY(), c2.getY(), c0.getZ(), c1.getZ(), c2.getZ());
    }

    /** Returns the transposed matrix, which is the inverse of a rotation. */
    public Matrix3x3 transposed() {
        // Swaps each entry across the diagonal, m01 with m10 and so on; it equals the inverse only
        // for a rotation matrix.
        return new Matrix3x3(m00, m10, m20, m01, m11, m21, m02, m12, m22);
    }

    /** Returns a copy with each entry within 1e-12 of 0, 1 or -1 set to that value. */
    public Matrix3x3 simplify() {
        // Returns a new matrix; this one stays unchanged.
        return new Matrix3x3(snap(m00), snap(m01), snap(m02), snap(m10), snap(m11), snap(m12), snap(m20), snap(m21), snap(m22));
    }

    private static double snap(double value) {
        // Only -1, 0 and 1 are snap targets: 0.9999999999999 becomes 1, 2.0000000000001 stays, and
        // -3e-13 becomes -0.0 because rint keeps the sign.
        final double rounded = Math.rint(value);
        return Math.abs(rounded) <= 1 && Math.abs(value - rounded) < 1e-12 ? rounded : value;
    }
}
