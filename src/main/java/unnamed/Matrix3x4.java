package unnamed;

/**
 * An affine transformation of 3D space, given by the upper three rows of a 4×4 matrix whose entries can be changed.
 */
public class Matrix3x4 extends AbstractMatrix {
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

    /** Creates the identity. */
    public Matrix3x4() {
        this.m00 = 1;
        this.m01 = 0;
        this.m02 = 0;
        this.m03 = 0;
        this.m10 = 0;
        this.m11 = 1;
        this.m12 = 0;
        this.m13 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 1;
        this.m23 = 0;
    }

    /** Creates the matrix of the entries, given row by row. */
    public Matrix3x4(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23) {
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
    }

    /** Copies the upper three rows of the transformation. */
    public Matrix3x4(Transform t) {
        // Only rows 0 to 2 are read; row 3 of t is ignored and always reads as 0 0 0 1 here.
        this.m00 = t.getM00();
        this.m01 = t.getM01();
        this.m02 = t.getM02();
        this.m03 = t.getM03();
        this.m10 = t.getM10();
        this.m11 = t.getM11();
        this.m12 = t.getM12();
        this.m13 = t.getM13();
        this.m20 = t.getM20();
        this.m21 = t.getM21();
        this.m22 = t.getM22();
        this.m23 = t.getM23();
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

    @Override
    public double getM03() {
        return m03;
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
        return m13;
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
        return m23;
    }

    /**
     * Row 3 is fixed at 0 0 0 1, so the matrix always stays affine.
     */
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

    /** Sets the entry of row 0, column 3. */
    public void setM03(double value) {
        this.m03 = value;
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

    /** Sets the entry of row 1, column 3. */
    public void setM13(double value) {
        this.m13 = value;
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

    /** Sets the entry of row 2, column 3. */
    public void setM23(double value) {
        this.m23 = value;
    }

    /** Changes this matrix to apply a translation by the offsets first: this becomes this × translation. */
    public void translate(double tx, double ty, double tz) {
        // The offset goes through the linear part before it is added. With m00 = 2, translate(1,
        // 0, 0) adds 2 to m03.
        m03 += m00 * tx + m01 * ty + m02 * tz;
        m13 += m10 * tx + m11 * ty + m12 * tz;
        m23 += m20 * tx + m21 * ty + m22 * tz;
    }

    /** Returns the translation by the offsets. */
    public static Matrix3x4 fromTranslation(double tx, double ty, double tz) {
        // From the identity, translateBy and translate give the same result.
        final Matrix3x4 m = new Matrix3x4();
        m.translateBy(tx, ty, tz);
        return m;
    }

    /** Returns the translation by the offset. */
    public static Matrix3x4 fromTranslation(MutableVector3D offset) {
        // The offset components are read once; later changes to the vector leave the matrix
        // unchanged.
        return fromTranslation(offset.getX(), offset.getY(), offset.getZ());
    }

    /** Changes this matrix to translate its results by the offsets: this becomes translation × this. */
    public void translateBy(double tx, double ty, double tz) {
        // Only the translation column changes. From the identity, translateBy(1, 2, 3) gives m03 =
        // 1, m13 = 2, m23 = 3.
        m03 += tx;
        m13 += ty;
        m23 += tz;
    }

    /** Changes this matrix to translate its results by the offset: this becomes translation × this. */
    public void translateBy(MutableVector3D offset) {
        translateBy(offset.getX(), offset.getY(), offset.getZ());
    }
}
