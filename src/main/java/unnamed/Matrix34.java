package unnamed;

/**
 * A mutable 3 by 4 matrix of a 3D affine transform, stored row by row: elements 0 to 3 are the first row
 * (m00..m03), 4 to 7 the second and 8 to 11 the third. A new matrix is the identity.
 */
public final class Matrix34 {
    /**
     * Index is row * 4 + column: the diagonal sits at 0, 5 and 10, and the translation at 3, 7 and
     * 11.
     */
    private final double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    /**
     * Leaves the identity set up by the field initializer.
     */
    public Matrix34() {
    }

    /**
     * Creates a matrix from its twelve elements, row by row.
     *
     * @param values the elements m00 to m23
     */
    public Matrix34(final double... values) {
        // Exactly twelve values are needed, so the matrix is never left partly filled.
        if (values.length != m.length) {
            throw new IllegalArgumentException("12 elements expected, got " + values.length);
        }
        // The values are copied, so later changes to the array leave this matrix unchanged.
        System.arraycopy(values, 0, m, 0, m.length);
    }

    public Matrix34(final Matrix34 other) {
        // A copy, so changing either matrix leaves the other unchanged.
        System.arraycopy(other.m, 0, m, 0, m.length);
    }

    /** Returns element 0 (row 0, column 0). */
    public double getElement0() {
        return m[0];
    }

    /** Sets element 0 (row 0, column 0). */
    public void setElement0(final double value) {
        m[0] = value;
    }

    /** Returns element 1 (row 0, column 1). */
    public double getElement1() {
        return m[1];
    }

    /** Sets element 1 (row 0, column 1). */
    public void setElement1(final double value) {
        m[1] = value;
    }

    /** Returns element 2 (row 0, column 2). */
    public double getElement2() {
        return m[2];
    }

    /** Sets element 2 (row 0, column 2). */
    public void setElement2(final double value) {
        m[2] = value;
    }

    /** Returns element 3 (row 0, column 3). */
    public double getElement3() {
        return m[3];
    }

    /** Sets element 3 (row 0, column 3). */
    public void setElement3(final double value) {
        m[3] = value;
    }

    /** Returns element 4 (row 1, column 0). */
    public double getElement4() {
        return m[4];
    }

    /** Sets element 4 (row 1, column 0). */
    public void setElement4(final double value) {
        m[4] = value;
    }

    /** Returns element 5 (row 1, column 1). */
    public double getElement5() {
        return m[5];
    }

    /** Sets element 5 (row 1, column 1). */
    public void setElement5(final double value) {
        m[5] = value;
    }

    /** Returns element 6 (row 1, column 2). */
    public double getElement6() {
        return m[6];
    }

    /** Sets element 6 (row 1, column 2). */
    public void setElement6(final double value) {
        m[6] = value;
    }

    /** Returns element 7 (row 1, column 3). */
    public double getElement7() {
        return m[7];
    }

    /** Sets element 7 (row 1, column 3). */
    public void setElement7(final double value) {
        m[7] = value;
    }

    /** Returns element 8 (row 2, column 0). */
    public double getElement8() {
        return m[8];
    }

    /** Sets element 8 (row 2, column 0). */
    public void setElement8(final double value) {
        m[8] = value;
    }

    /** Returns element 9 (row 2, column 1). */
    public double getElement9() {
        return m[9];
    }

    /** Sets element 9 (row 2, column 1). */
    public void setElement9(final double value) {
        m[9] = value;
    }

    /** Returns element 10 (row 2, column 2). */
    public double getElement10() {
        return m[10];
    }

    /** Sets element 10 (row 2, column 2). */
    public void setElement10(final double value) {
        m[10] = value;
    }

    /** Returns element 11 (row 2, column 3). */
    public double getElement11() {
        return m[11];
    }

    /** Sets element 11 (row 2, column 3). */
    public void setElement11(final double value) {
        m[11] = value;
    }

    /** Returns the value in row 0, column 0. */
    public double getM00() {
        // The getMrc methods read the same storage as getElementN at n = r * 4 + c: getM13 and
        // getElement7 both return m[7].
        return m[0];
    }

    /** Returns the value in row 0, column 1. */
    public double getM01() {
        return m[1];
    }

    /** Returns the value in row 0, column 2. */
    public double getM02() {
        return m[2];
    }

    /** Returns the value in row 0, column 3. */
    public double getM03() {
        return m[3];
    }

    /** Returns the value in row 1, column 0. */
    public double getM10() {
        return m[4];
    }

    /** Returns the value in row 1, column 1. */
    public double getM11() {
        return m[5];
    }

    /** Returns the value in row 1, column 2. */
    public double getM12() {
        return m[6];
    }

    /** Returns the value in row 1, column 3. */
    public double getM13() {
        return m[7];
    }

    /** Returns the value in row 2, column 0. */
    public double getM20() {
        return m[8];
    }

    /** Returns the value in row 2, column 1. */
    public double getM21() {
        return m[9];
    }

    /** Returns the value in row 2, column 2. */
    public double getM22() {
        return m[10];
    }

    /** Returns the value in row 2, column 3. */
    public double getM23() {
        return m[11];
    }
}
