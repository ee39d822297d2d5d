package unnamed;

/**
 * A projective transformation of 3D space, given by a 4×4 matrix that maps column vectors
 * (x, y, z, 1). {@code a.concatenate(b)} and its synonyms give the matrix product a × b, which
 * applies b first.
 */
public interface Transform {
    /** The transformation that changes nothing. */
    Transform IDENTITY = new Matrix4();
    /** The transformation that changes nothing, for callers that have no transformation. */
    Transform EMPTY = IDENTITY;

    /** Returns the matrix entry of row 0, column 0. */
    double getM00();

    /** Returns the matrix entry of row 0, column 1. */
    double getM01();

    /** Returns the matrix entry of row 0, column 2. */
    double getM02();

    /** Returns the matrix entry of row 0, column 3 (x translation). */
    double getM03();

    /** Returns the matrix entry of row 1, column 0. */
    double getM10();

    /** Returns the matrix entry of row 1, column 1. */
    double getM11();

    /** Returns the matrix entry of row 1, column 2. */
    double getM12();

    /** Returns the matrix entry of row 1, column 3 (y translation). */
    double getM13();

    /** Returns the matrix entry of row 2, column 0. */
    double getM20();

    /** Returns the matrix entry of row 2, column 1. */
    double getM21();

    /** Returns the matrix entry of row 2, column 2. */
    double getM22();

    /** Returns the matrix entry of row 2, column 3 (z translation). */
    double getM23();

    /** Returns the matrix entry of row 3, column 0. */
    double getM30();

    /** Returns the matrix entry of row 3, column 1. */
    double getM31();

    /** Returns the matrix entry of row 3, column 2. */
    double getM32();

    /** Returns the matrix entry of row 3, column 3. */
    double getM33();

    // ---- factories ----

    /** Returns the transformation of the matrix, given row by row. */
    static Transform of(double m00, double m01, double m02, double m03,
                        double m10, double m11, double m12, double m13,
                        double m20, double m21, double m22, double m23,
                        double m30, double m31, double m32, double m33) {
        // The sixteen arguments go to Matrix4 in the same row-by-row order; the bottom row is not
        // checked.
        return new Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }

    /** Returns the projective transformation of the matrix, given row by row. */
    static Transform projective(double m00, double m01, double m02, double m03,
                                double m10, double m11, double m12, double m13,
                                double m20, double m21, double m22, double m23,
                                double m30, double m31, double m32, double m33) {
        // Same as of; the name asserts nothing and no entry is checked.
        return of(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }

    /** Returns the projective transformation of the matrix, given row by row. */
    static Transform createProjective(double m00, double m01, double m02, double m03,
                                      double m10, double m11, double m12, double m13,
                                      double m20, double m21, double m22, double m23,
                                      double m30, double m31, double m32, double m33) {
        // Same as of; no entry is checked.
        return of(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }

    /** Returns the affine transformation of the upper three rows, given row by row. */
    static Transform affine(double m00, double m01, double m02, double m03,
                            double m10, double m11, double m12, double m13,
                            double m20, double m21, double m22, double m23) {
        // The bottom row is fixed to (0, 0, 0, 1), so the result is always affine.
        return of(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, 0, 0, 0, 1);
    }

    /** Returns the affine transformation of the upper three rows, given row by row. */
    static Transform createAffine(double m00, double m01, double m02, double m03,
                                  double m10, double m11, double m12, double m13,
                                  double m20, double m21, double m22, double m23) {
        return affine(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
    }

    /** Returns the affine transformation of the upper three rows, given row by row. */
    static Transform ofRowMajor(double m00, double m01, double m02, double m03,
                                double m10, double m11, double m12, double m13,
                                double m20, double m21, double m22, double m23) {
        return affine(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
    }

    /** Returns the linear transformation of the 3×3 matrix, given row by row. */
    static Transform ofRowMajor(double m00, double m01, double m02,
                                double m10, double m11, double m12,
                                double m20, double m21, double m22) {
        // The translation column is zero, so the origin stays where it is.
        return affine(m00, m01, m02, 0, m10, m11, m12, 0, m20, m21, m22, 0);
    }

    /** Returns the uniform scaling by the factor. */
    static Transform of(double scale) {
        // The single argument is a uniform scale factor, not a matrix entry.
        return scaling(scale, scale, scale);
    }

    /** Returns the translation by the offsets. */
    static Transform translation(double x, double y, double z) {
        // The offsets sit in column 3: with offsets (10, 0, 0) the point (1, 2, 3) maps to (11, 2,
        // 3).
        return affine(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z);
    }

    /** Returns the translation by the coordinates of the point or vector. */
    static Transform translation(Coord3D offset) {
        return translation(offset.getX(), offset.getY(), offset.getZ());
    }

    /** Returns the translation by the coordinates of the point. */
    static Transform translationBy(Coord3D offset) {
        return translation(offset);
    }

    /** Returns the translation along z. */
    static Transform translationZ(double z) {
        return translation(0, 0, z);
    }

    /** Returns the translation by the vector. */
    static Transform fromPath(MutableVector3D offset) {
        return translation(offset);
    }

    /** Returns the scaling along the axes. */
    static Transform scaling(double x, double y, double z) {
        // A zero factor gives a singular matrix, for which inverse returns null.
        return affine(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0);
    }

    /** Returns the uniform scaling by the factor. */
    static Transform scaling(double factor) {
        return scaling(factor, factor, factor);
    }

    /** Returns the scaling along the axes. */
    static Transform scale(double x, double y, double z) {
        return scaling(x, y, z);
    }

    /** Returns the uniform scaling by the factor. */
    static Transform scale(double factor) {
        return scaling(factor);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Transform scaleTranslation(double sx, double sy, double sz, double tx, double ty, double tz) {
        // Scale factors sit on the diagonal and offsets in column 3: with sx 2 and tx 5 the point
        // (1, 0, 0) maps to (7, 0, 0).
        return affine(sx, 0, 0, tx, 0, sy, 0, ty, 0, 0, sz, tz);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Transform scalingTranslation(double sx, double sy, double sz, double tx, double ty, double tz) {
        return scaleTranslation(sx, sy, sz, tx, ty, tz);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Transform createScaleTranslate(double sx, double sy, double sz, double tx, double ty, double tz) {
        return scaleTranslation(sx, sy, sz, tx, ty, tz);
    }

    /** Returns the scaling by the factors of the vector about the center point. */
    static Transform scaleAround(Point3 center, Vector3D factors) {
        return scaling(factors.getX(), factors.getY(), factors.getZ()).around(center);
    }

    /** Returns the scaling by the factors of the vector about the center point. */
    static Transform scalingAt(Vector3D factors, Point3 center) {
        // Same as scaleAround, with the arguments in the other order.
        return scaleAround(center, factors);
    }

    /** Returns the uniform scaling by the factor about the center point. */
    static Transform scaleAbout(Coord3D center, double factor) {
        return scaling(factor).around(center);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Transform scaleAndTranslate(double sx, double sy, double sz, double tx, double ty, double tz) {
        return scaleTranslation(sx, sy, sz, tx, ty, tz);
    }

    /** Returns the translation followed by the scaling along the axes. */
    static Transform translationScale(double tx, double ty, double tz, double sx, double sy, double sz) {
        // Translating first means the offsets are scaled too. With tx 3 and sx 2, the point 0 goes
        // to 3 and then to 6, so column 3 holds 6.
        return scaleTranslation(sx, sy, sz, sx * tx, sy * ty, sz * tz);
    }

    /** Returns the rotation about the z axis by the angle. */
    static Transform rotation(Angle angle) {
        final double c = angle.cos();
        final double s = angle.sin();
        // Counter-clockwise as seen from +z: at 90° the point (1, 0, 0) maps to (0, 1, 0).
        return ofRowMajor(c, -s, 0, s, c, 0, 0, 0, 1);
    }

    /**
     * Returns the transformation from the object coordinate system of the normal into world
     * coordinates, by the arbitrary axis rule of DXF.
     */
    static Transform rotation(Vector3D normal) {
        final Vector3D n = normal.normalize();
        // A normal within 1/64 of the z axis in both x and y takes its x axis from world y ×
        // normal. Every other normal takes it from world z × normal.
        final Vector3D ax = Math.abs(n.getX()) < 1.0 / 64 && Math.abs(n.getY()) < 1.0 / 64
                ? Vector3D.UNIT_Y.cross(n).normalize()
                : Vector3D.UNIT_Z.cross(n).normalize();
        final Vector3D ay = n.cross(ax).normalize();
        // The arguments are rows, arranged so that ax, ay and n become the columns; the matrix
        // maps object x, y and z onto them.
        return ofRowMajor(ax.getX(), ay.getX(), n.getX(), ax.getY(), ay.getY(), n.getY(), ax.getZ(), ay.getZ(), n.getZ());
    }

    /**
     * Returns the transformation whose x axis is the direction, whose z axis is the upward
     * direction and whose origin is the point.
     */
    static Transform fromAxes(Vector3D xAxis, Vector3D upward, Point3 origin) {
        final Vector3D z = upward.normalize();
        final Vector3D x = xAxis.normalize();
        final Vector3D y = z.cross(x).normalize();
        // x, y, z and the origin become columns 0 to 3. y is recomputed from z × x, while x is
        // only normalized.
        return affine(x.getX(), y.getX(), z.getX(), origin.getX(),
                x.getY(), y.getY(), z.getY(), origin.getY(),
                x.getZ(), y.getZ(), z.getZ(), origin.getZ());
    }

    // ---- properties ----

    /** Returns the entry of row 0, column 0. */
    default double m00() { return getM00(); }

    /** Returns the entry of row 0, column 1. */
    default double m01() { return getM01(); }

    /** Returns the entry of row 0, column 2. */
    default double m02() { return getM02(); }

    /** Returns the entry of row 0, column 3. */
    default double m03() { return getM03(); }

    /** Returns the entry of row 1, column 0. */
    default double m10() { return getM10(); }

    /** Returns the entry of row 1, column 1. */
    default double m11() { return getM11(); }

    /** Returns the entry of row 1, column 2. */
    default double m12() { return getM12(); }

    /** Returns the entry of row 1, column 3. */
    default double m13() { return getM13(); }

    /** Returns the entry of row 2, column 0. */
    default double m20() { return getM20(); }

    /** Returns the entry of row 2, column 1. */
    default double m21() { return getM21(); }

    /** Returns the entry of row 2, column 2. */
    default double m22() { return getM22(); }

    /** Returns the entry of row 2, column 3. */
    default double m23() { return getM23(); }

    /** Returns the entry of row 3, column 0. */
    default double m30() { return getM30(); }

    /** Returns the entry of row 3, column 1. */
    default double m31() { return getM31(); }

    /** Returns the entry of row 3, column 2. */
    default double m32() { return getM32(); }

    /** Returns the entry of row 3, column 3. */
    default double m33() { return getM33(); }

    /** Returns the x scale entry. */
    default double getScaleX() { return getM00(); }

    /** Returns the y scale entry. */
    default double getScaleY() { return getM11(); }

    /** Returns the z scale entry. */
    default double getScaleZ() { return getM22(); }

    /** Returns the x translation. */
    default double getTranslateX() { return getM03(); }

    /** Returns the y translation. */
    default double getTranslateY() { return getM13(); }

    /** Returns the z translation. */
    default double getTranslateZ() { return getM23(); }

    /** Returns the x translation. */
    default double getTx() { return getM03(); }

    /** Returns the y translation. */
    default double getTy() { return getM13(); }

    /** Returns the z translation. */
    default double getTz() { return getM23(); }

    /** Returns the 16 entries, row by row. */
    default double[] toArray() {
        return new double[] {
                getM00(), getM01(), getM02(), getM03(),
                getM10(), getM11(), getM12(), getM13(),
                getM20(), getM21(), getM22(), getM23(),
                getM30(), getM31(), getM32(), getM33()};
    }

    /** Tells whether this transformation changes nothing. */
    default boolean isIdentity() {
        // Entries are compared exactly; an entry of 1 + 1e-15 already makes this false.
        return getM00() == 1 && getM01() == 0 && getM02() == 0 && getM03() == 0
                && getM10() == 0 && getM11() == 1 && getM12() == 0 && getM13() == 0
                && getM20() == 0 && getM21() == 0 && getM22() == 1 && getM23() == 0
                && !isPerspective();
    }

    /** Tells whether the bottom row differs from (0, 0, 0, 1). */
    default boolean isPerspective() {
        // The comparison is exact: a bottom row of (0, 0, 0, 2) counts as perspective, though
        // after division it only halves the coordinates.
        return getM30() != 0 || getM31() != 0 || getM32() != 0 || getM33() != 1;
    }

    /** Tells whether the bottom row differs from (0, 0, 0, 1). */
    default boolean isProjective() {
        return isPerspective();
    }

    /** Tells whether the bottom row is (0, 0, 0, 1). */
    default boolean isAffine() {
        return !isPerspective();
    }

    /** Tells whether the translation column is not zero. */
    default boolean hasTranslation() {
        return getM03() != 0 || getM13() != 0 || getM23() != 0;
    }

    /** Returns the determinant of the matrix. */
    default double getDeterminant() {
        return new Matrix4(this).getDeterminant();
    }

    /** Returns the determinant of the matrix. */
    default double determinant() {
        return getDeterminant();
    }

    /** Tells whether the transformation is affine and its linear part a rotation or reflection. */
    default boolean isOrthogonal() {
        // Only the upper-left 3×3 part is tested; the translation column does not matter.
        if (!isAffine()) return false;
        final double[] m = toArray();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                // This is the dot product of rows i and j. Each row must have length 1 and be
                // perpendicular to the others, within 1e-12.
                final double dot = m[4 * i] * m[4 * j] + m[4 * i + 1] * m[4 * j + 1] + m[4 * i + 2] * m[4 * j + 2];
                if (Math.abs(dot - (i == j ? 1 : 0)) > 1e-12) return false;
            }
        return true;
    }

    /** Returns the transposed matrix. */
    default Transform getTranspose() {
        // Row 3 swaps with column 3, so the transpose of a translation has a non-trivial bottom
        // row and counts as perspective.
        return of(getM00(), getM10(), getM20(), getM30(),
                getM01(), getM11(), getM21(), getM31(),
                getM02(), getM12(), getM22(), getM32(),
                getM03(), getM13(), getM23(), getM33());
    }

    /** Returns the product this × b as a plain matrix. */
    default Matrix4 multiplyMatrix4(Matrix4 b) {
        // The product is wrapped in a new Matrix4, so the result is a plain matrix whatever
        // concatenate returns.
        return new Matrix4(concatenate(b));
    }

    /** Tells whether the object is a transformation with the same 16 matrix entries. */
    static boolean matrixEquals(Transform a, Object o) {
        // Arrays.equals compares doubles by their bits, so NaN equals NaN while 0.0 and -0.0
        // differ.
        return o instanceof Transform && java.util.Arrays.equals(a.toArray(), ((Transform) o).toArray());
    }

    /** Returns this transformation of space as it is. */
    default Transform asTransform3D() {
        // Returns this very object; copy and asMatrix give an independent matrix.
        return this;
    }

    /** Returns a plain matrix with the entries of the given one. */
    static Transform fromMatrix(Transform matrix) {
        return new Matrix4(matrix);
    }

    /** Returns the image of the point (x, y) of the plane z = 0. */
    default Point3 map(double x, double y) {
        return transformPoint(x, y, 0);
    }

    /** Returns the uniform scaling by the factor about the origin. */
    static Transform uniformScale(double factor) {
        return scaling(factor);
    }

    /** Returns the translation that moves the point to the origin. */
    static Transform inverseTranslation(Point3 p) {
        return translation(-p.getX(), -p.getY(), -p.getZ());
    }

    /** Returns the translation by the offset. */
    static Transform ofTranslation(MutableVector3D offset) {
        return fromPath(offset);
    }

    /** Returns the image of the point as a new point. */
    default Point3D mapPoint(Point3D p) {
        return transformCopy(p);
    }

    /** Returns the image of the homogeneous point. */
    default HomogeneousPoint3 transformSpace(HomogeneousPoint3 p) {
        return transform(p);
    }

    // ---- combining ----

    /** Returns the product this × other: other is applied first, then this. */
    default Transform concatenate(Transform o) {
        // A null or identity operand still yields a copy, so the result never aliases this or o.
        if (o == null || o.isIdentity()) return copy();
        if (isIdentity()) return o.copy();
        return product(toArray(), o.toArray());
    }

    /** Returns the product of the two matrices, each given as 16 entries row by row. */
    private static Transform product(double[] a, double[] b) {
        final double[] r = new double[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                double sum = 0;
                for (int k = 0; k < 4; k++)
                    sum += a[4 * i + k] * b[4 * k + j];
                r[4 * i + j] = sum;
            }
        return of(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12], r[13], r[14], r[15]);
    }

    /** Returns the product this × matrix. */
    default Transform concatenate(Matrix4 m) {
        return concatenateMatrix4x4(m);
    }

    /** Returns the product other × this: this is applied first, then other. */
    default Transform preConcatenate(Transform o) {
        // A null operand counts as the identity.
        return o == null ? copy() : o.concatenate(this);
    }

    /**
     * Returns this × translation in a closed form, or {@code null} when this transformation has
     * none and the caller falls back to the general product.
     */
    default Transform addReversed(Translation translation) {
        return null;
    }

    /** Returns translation × this in a closed form, or {@code null} when there is none. */
    default Transform add(Translation translation) {
        return null;
    }

    /** Returns this × t in a closed form, or {@code null} when there is none. */
    default Transform concatenateScaleTranslate(ScaleTranslateTransform3D t) {
        return null;
    }

    /** Returns t × this in a closed form, or {@code null} when there is none. */
    default Transform preConcatenateScaleTranslate(ScaleTranslateTransform3D t) {
        return null;
    }

    /** Returns this × scaling in a closed form, or {@code null} when there is none. */
    default Transform preMultiply(ScalingTransform scaling) {
        return null;
    }

    /** Returns scaling × this in a closed form, or {@code null} when there is none. */
    default Transform postMultiply(ScalingTransform scaling) {
        return null;
    }

    /** Same as {@link #concatenate(Transform)}. */
    default Transform compose(Transform o) {
        return concatenate(o);
    }

    /** Same as {@link #concatenate(Transform)}. */
    default Transform multiply(Transform o) {
        return concatenate(o);
    }

    /** Same as {@link #concatenate(Transform)}. */
    default Transform combine(Transform o) {
        return concatenate(o);
    }

    /** Same as {@link #concatenate(Transform)}. */
    default Transform concat(Transform o) {
        return concatenate(o);
    }

    /** Same as {@link #concatenate(Transform)}. */
    default Transform transformMatrix(Transform o) {
        return concatenate(o);
    }

    /** Same as {@link #preConcatenate(Transform)}: this first, then the other. */
    default Transform then(Transform o) {
        return preConcatenate(o);
    }

    /** Returns this transformation applied after a translation by the vector. */
    default Transform translate(Coord3D offset) {
        // The offset applies first: for a rotation r, r.translate(v) moves a point by v and then
        // rotates it.
        return concatenate(translation(offset));
    }

    /** Returns this transformation done about the point instead of the origin. */
    default Transform around(Coord3D center) {
        // Read right to left: move the center to the origin, apply this, move back. Scaling by 2
        // about (1, 0, 0) takes (2, 0, 0) to (1, 0, 0), then (2, 0, 0), then (3, 0, 0).
        return translation(center).concatenate(this).concatenate(translation(-center.getX(), -center.getY(), -center.getZ()));
    }

    /** Returns this transformation done about the point instead of the origin. */
    default Transform aboutPoint(double x, double y, double z) {
        return around(Point3.of(x, y, z));
    }

    /** Returns the inverse transformation, or {@code null} if there is none. */
    default Transform inverse() {
        return new Matrix4(this).invert();
    }

    /** Returns the inverse transformation, or {@code null} if there is none. */
    default Transform invert() {
        return inverse();
    }

    /** Returns the inverse transformation, or {@code null} if there is none. */
    default Transform getInverse() {
        return inverse();
    }

    /**
     * Returns this transformation as simple steps: a translation after a scaling along the axes,
     * each left out when it changes nothing. A matrix of another form gives {@code null}.
     */
    default java.util.List<OrderedPair<TransformType, Transform>> getOperations() {
        // The empty list is immutable, so callers must not add to it.
        if (isIdentity()) return java.util.Collections.emptyList();
        // A perspective row or any off-diagonal linear entry leaves no translation-and-scaling
        // form.
        if (isPerspective() || getM01() != 0 || getM02() != 0 || getM10() != 0 || getM12() != 0 || getM20() != 0 || getM21() != 0)
            return null;
        final java.util.List<OrderedPair<TransformType, Transform>> operations = new java.util.ArrayList<>(2);
        // The translation is listed before the scaling, though the matrix scales first: with
        // diagonal 2 and column 3 of (5, 0, 0), the point (1, 0, 0) maps to (7, 0, 0).
        if (hasTranslation())
            operations.add(OrderedPair.of(TransformType.Translation, translation(getM03(), getM13(), getM23())));
        if (getM00() != 1 || getM11() != 1 || getM22() != 1)
            operations.add(OrderedPair.of(TransformType.Scaling, scaling(getM00(), getM11(), getM22())));
        return operations;
    }

    /** Returns an independent copy of the matrix. */
    default Transform copy() {
        return new Matrix4(this);
    }

    /** Returns this transformation as a plain matrix. */
    default Transform asMatrix() {
        return new Matrix4(this);
    }

    // ---- applying ----

    /** Returns the image of the point (x, y, z); a point sent to infinity gives {@link Point3#UNDEFINED}. */
    default Point3 transformPoint(double x, double y, double z) {
        // For an affine matrix w is 1, and the division changes nothing.
        final double w = getM30() * x + getM31() * y + getM32() * z + getM33();
        // Only an exact 0 counts as infinity; a tiny w gives huge but finite coordinates.
        if (w == 0) return Point3.UNDEFINED;
        return new Point3Impl(
                (getM00() * x + getM01() * y + getM02() * z + getM03()) / w,
                (getM10() * x + getM11() * y + getM12() * z + getM13()) / w,
                (getM20() * x + getM21() * y + getM22() * z + getM23()) / w);
    }

    /** Returns the image of the point. */
    default Point3 transformPoint(Point3 p) {
        return transformPoint(p.getX(), p.getY(), p.getZ());
    }

    /** Returns the image of the point. */
    default Point3 transform(Point3 p) {
        return transformPoint(p);
    }

    /** Returns the image of the point. */
    default Point3 apply(Point3 p) {
        return transformPoint(p);
    }

    /** Returns the image of the 2D point, taken at z = 0. */
    default Point3 apply(PlanePoint p) {
        return transformPoint(p.getX(), p.getY(), 0);
    }

    /** Returns the image of the 2D point, taken at z = 0. */
    default Point3 transformPoint(PlanePoint p) {
        return apply(p);
    }

    /** Returns the image of the 2D point, taken at z = 0. */
    default Point3 transform(PlanePoint p) {
        return apply(p);
    }

    /** Maps the point in place and returns it. */
    default Point3D transformInPlace(Point3D p) {
        // The image is computed in full before p is overwritten, so every coordinate is read from
        // the original point.
        final Point3 r = transformPoint(p);
        p.set(r.getX(), r.getY(), r.getZ());
        return p;
    }

    /** Maps the point in place and returns it. */
    default Point3D transform(Point3D p) {
        return transformInPlace(p);
    }

    /** Maps the point in place and returns it. */
    default Point3D apply(Point3D p) {
        return transformInPlace(p);
    }

    /** Returns the image of the point as a new point; the point stays as it is. */
    default Point3D transformCopy(Point3D p) {
        return transformInPlace(new Point3D(p));
    }

    /** Returns the image of the direction: the translation does not apply. */
    default Vector3D transformVector(Vector3D v) {
        final double x = v.getX();
        final double y = v.getY();
        final double z = v.getZ();
        // Only the upper-left 3×3 part is used. The bottom row is ignored as well, so a
        // perspective matrix gives just its linear part.
        return new Vector3(
                getM00() * x + getM01() * y + getM02() * z,
                getM10() * x + getM11() * y + getM12() * z,
                getM20() * x + getM21() * y + getM22() * z);
    }

    /** Returns the image of the direction: the translation does not apply. */
    default Vector3D transform(Vector3D v) {
        return transformVector(v);
    }

    /** Maps the direction in place (no translation) and returns it. */
    default MutableVector3D transformVector(MutableVector3D v) {
        // The cast selects the Vector3D overload; without it the call would resolve to this method
        // again and never return.
        final Vector3D r = transformVector((Vector3D) v);
        v.set(r.getX(), r.getY(), r.getZ());
        return v;
    }

    /** Maps the direction in place (no translation) and returns it. */
    default MutableVector3D apply(MutableVector3D v) {
        return transformVector(v);
    }

    /** Returns this transformation applied after the other one: the product this × other. */
    default Transform apply(Transform other) {
        return concatenate(other);
    }

    /** Maps the direction in place (no translation). */
    default void applyTo(MutableVector3D v) {
        transformVector(v);
    }

    /** Returns the image of the 2D direction, taken at z = 0: the translation does not apply. */
    default Vector3D transform(Vector2 v) {
        return transformVector(new Vector3(v.getX(), v.getY(), 0));
    }

    /** Returns the image of the homogeneous point (x, y, z, w) under the full matrix. */
    default HomogeneousPoint3 transform(HomogeneousPoint3 p) {
        final double x = p.getX();
        final double y = p.getY();
        final double z = p.getZ();
        final double w = p.getW();
        // Nothing is divided by w. With w 0 the translation column drops out; with w 1 it applies
        // fully.
        return new MutableHomogeneousPoint4D(
                getM00() * x + getM01() * y + getM02() * z + getM03() * w,
                getM10() * x + getM11() * y + getM12() * z + getM13() * w,
                getM20() * x + getM21() * y + getM22() * z + getM23() * w,
                getM30() * x + getM31() * y + getM32() * z + getM33() * w);
    }

    // ---- products with matrices of a special form ----

    /** Returns the product this × (the 4×4 matrix given row by row). */
    default Transform concatenateMatrix4x4(double m00, double m01, double m02, double m03,
                                           double m10, double m11, double m12, double m13,
                                           double m20, double m21, double m22, double m23,
                                           double m30, double m31, double m32, double m33) {
        // The 16 arguments form the right-hand factor, row by row.
        return product(toArray(), new double[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33});
    }

    /** Returns the product (the 4×4 matrix given row by row) × this. */
    default Transform preConcatenateMatrix4x4(double m00, double m01, double m02, double m03,
                                              double m10, double m11, double m12, double m13,
                                              double m20, double m21, double m22, double m23,
                                              double m30, double m31, double m32, double m33) {
        // Here the 16 arguments form the left-hand factor.
        return product(new double[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33}, toArray());
    }

    /** Returns the product this × other, by the other's 16 entries. */
    default Transform concatenateMatrix4x4(Transform o) {
        return product(toArray(), o.toArray());
    }

    /** Returns the product other × this, by the other's 16 entries. */
    default Transform preConcatenateMatrix4x4(Transform o) {
        return product(o.toArray(), toArray());
    }

    /** Returns the product this × (the affine matrix of the upper three rows, given row by row). */
    default Transform concatenateMatrix3x4(double m00, double m01, double m02, double m03,
                                           double m10, double m11, double m12, double m13,
                                           double m20, double m21, double m22, double m23) {
        return concatenateMatrix4x4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, 0, 0, 0, 1);
    }

    /** Returns the product (the affine matrix of the upper three rows, given row by row) × this. */
    default Transform preConcatenateMatrix3x4(double m00, double m01, double m02, double m03,
                                              double m10, double m11, double m12, double m13,
                                              double m20, double m21, double m22, double m23) {
        return preConcatenateMatrix4x4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, 0, 0, 0, 1);
    }

    /** Returns the product this × (the linear 3×3 matrix, given row by row). */
    default Transform concatenateMatrix3x3(double m00, double m01, double m02,
                                           double m10, double m11, double m12,
                                           double m20, double m21, double m22) {
        return concatenateMatrix3x4(m00, m01, m02, 0, m10, m11, m12, 0, m20, m21, m22, 0);
    }

    /** Returns the product (the linear 3×3 matrix, given row by row) × this. */
    default Transform preConcatenateMatrix3x3(double m00, double m01, double m02,
                                              double m10, double m11, double m12,
                                              double m20, double m21, double m22) {
        return preConcatenateMatrix3x4(m00, m01, m02, 0, m10, m11, m12, 0, m20, m21, m22, 0);
    }

    /** Returns the product this × matrix. */
    default Transform concatenateMatrix3x3(Matrix3x3 m) {
        // The 3×3 matrix is passed as a Transform and multiplied by its 16 entries.
        return concatenateMatrix4x4(m);
    }

    /** Returns the product matrix × this. */
    default Transform preConcatenateMatrix3x3(Matrix3x3 m) {
        return preConcatenateMatrix4x4(m);
    }

    /** Returns the product this × matrix. */
    default Transform concatenateMatrix3x4(Matrix3x4 m) {
        return concatenateMatrix4x4(m);
    }

    /** Returns the product matrix × this. */
    default Transform preConcatenateMatrix3x4(Matrix3x4 m) {
        return preConcatenateMatrix4x4(m);
    }

    /** Returns the product this × translation. */
    default Transform concatenateTranslation(Translation t) {
        return concatenateMatrix4x4(t);
    }

    /** Returns the product translation × this. */
    default Transform preConcatenateTranslation(Translation t) {
        return preConcatenateMatrix4x4(t);
    }

    /** Returns the product this × scaling. */
    default Transform concatenateScale(ScalingTransform t) {
        return concatenateMatrix4x4(t);
    }

    /** Returns the product scaling × this. */
    default Transform preConcatenateScale(ScalingTransform t) {
        return preConcatenateMatrix4x4(t);
    }

    // ---- applying, by the kind of coordinates ----

    /** Returns the image of the direction: the translation does not apply. */
    default Vector3D transformVector3D(Vector3D v) {
        return transformVector(v);
    }

    /** Returns the image of the point. */
    default Point3 transformPoint3D(Point3 p) {
        return transformPoint(p);
    }

    /** Returns the image of the 2D direction, taken at z = 0. */
    default Vector3D transformVector2D(Vector2 v) {
        return transform(v);
    }

    /** Returns the image of the 2D point, taken at z = 0. */
    default Point3 transformPoint2D(PlanePoint p) {
        return apply(p);
    }

    /** Returns the image of the direction as a new vector; the given one stays as it is. */
    default MutableVector3D transformVectorCopy(MutableVector3D v) {
        // The copy is mapped in place and returned, so v stays as it is.
        return transformVector(new MutableVector3D((Coord3D) v));
    }

    /** Maps the direction in place. */
    default void transformVectorInPlace(MutableVector3D v) {
        transformVector(v);
    }

    /** Returns the image of the point as a new point; the given one stays as it is. */
    default Point3D transformPoint3DCopy(Point3D p) {
        return transformCopy(p);
    }

    /** Maps the point in place. */
    default void transformPoint3DInPlace(Point3D p) {
        transformInPlace(p);
    }

    /** Returns the image of the 2D point, taken at z = 0, as a new point. */
    default Point3D transformMutablePoint(MutablePoint p) {
        final Point3 r = transformPoint(p.getX(), p.getY(), 0);
        return new Point3D(r.getX(), r.getY(), r.getZ());
    }

    /** Returns the image of the homogeneous point as a new point. */
    default MutableHomogeneousPoint4D transformHomogeneous(MutableHomogeneousPoint4D p) {
        final MutableHomogeneousPoint4D r = new MutableHomogeneousPoint4D(p);
        transformHomogeneousInPlace(r);
        return r;
    }

    /** Maps the homogeneous point in place. */
    default void transformHomogeneousInPlace(MutableHomogeneousPoint4D p) {
        // The cast picks transform(HomogeneousPoint3), which returns a new point, so all four
        // entries are read before p is overwritten.
        final HomogeneousPoint3 r = transform((HomogeneousPoint3) p);
        p.set(r.getX(), r.getY(), r.getZ(), r.getW());
    }

    /** Returns the image of the homogeneous point. */
    default HomogeneousPoint3 transformHomogeneousPoint(HomogeneousPoint3 p) {
        return transform(p);
    }

    /** Returns the homogeneous image of the point, without dividing by the weight. */
    default HomogeneousPoint3 transformPoint3DHomogeneous(Point3 p) {
        // The homogeneous overload keeps the weight instead of dividing by it as transformPoint
        // does.
        return transform((HomogeneousPoint3) new HomogeneousPoint3DImpl(p));
    }
}
