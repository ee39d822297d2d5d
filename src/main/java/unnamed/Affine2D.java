package unnamed;

/**
 * An affine transformation of the plane, given by the upper two rows of a 3×3 matrix that maps
 * column vectors (x, y, 1). {@code a.concat(b)} gives the product a × b, which applies b first.
 */
public interface Affine2D {
    /** The transformation that changes nothing. */
    Affine2D IDENTITY = new AffineTransform2();

    /** Returns the matrix entry of row 0, column 0. */
    double getM00();

    /** Returns the matrix entry of row 0, column 1. */
    double getM01();

    /** Returns the matrix entry of row 0, column 2 (x translation). */
    double getM02();

    /** Returns the matrix entry of row 1, column 0. */
    double getM10();

    /** Returns the matrix entry of row 1, column 1. */
    double getM11();

    /** Returns the matrix entry of row 1, column 2 (y translation). */
    double getM12();

    /** Returns the linear transformation of the 2×2 matrix, given row by row. */
    static Affine2D of(double m00, double m01, double m10, double m11) {
        // Only the linear part is given; the translation is 0.
        return new AffineMatrix(m00, m01, m10, m11);
    }

    /** Returns the transformation of the upper two rows, given row by row. */
    static Affine2D of(double m00, double m01, double m02, double m10, double m11, double m12) {
        return new AffineTransform2(m00, m01, m02, m10, m11, m12);
    }

    /** Returns the translation by the offsets. */
    static Affine2D translationOf(double x, double y) {
        // Example: translationOf(2, 3) maps (1, 1) to (3, 4).
        return of(1, 0, x, 0, 1, y);
    }

    /** Returns the translation by the coordinates. */
    static Affine2D translation(Coord2D offset) {
        return translationOf(offset.getX(), offset.getY());
    }

    /** Returns the translation by the offsets. */
    static Affine2D translation(double x, double y) {
        return translationOf(x, y);
    }

    /** Returns the transformation of the upper two rows, given row by row. */
    static Affine2D affine(double m00, double m01, double m02, double m10, double m11, double m12) {
        return of(m00, m01, m02, m10, m11, m12);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Affine2D scaleTranslation(double sx, double sy, double tx, double ty) {
        return createScaleTranslate(sx, sy, tx, ty);
    }

    /** Returns the translation followed by the scaling along the axes. */
    static Affine2D translationScale(double tx, double ty, double sx, double sy) {
        // Translating first scales the offset as well: (x + tx)·sx = sx·x + sx·tx. Example: tx =
        // 1, sx = 2 maps x = 0 to 2.
        return of(sx, 0, sx * tx, 0, sy, sy * ty);
    }

    /** Returns the counterclockwise rotation by the angle. */
    static Affine2D rotation(Angle angle) {
        final double c = angle.cos();
        final double s = angle.sin();
        // Matrix (c −s; s c): at 90° it maps (1, 0) to (0, 1).
        return of(c, -s, s, c);
    }

    /** Returns the scaling along the axes. */
    static Affine2D createScaling(double sx, double sy) {
        return of(sx, 0, 0, sy);
    }

    /** Returns the scaling along the axes followed by the translation. */
    static Affine2D createScaleTranslate(double sx, double sy, double tx, double ty) {
        return of(sx, 0, tx, 0, sy, ty);
    }

    /** Returns 0, the entry of the fixed bottom row. */
    default double getM20() {
        return 0;
    }

    /** Returns 0, the entry of the fixed bottom row. */
    default double getM21() {
        return 0;
    }

    /** Returns 1, the entry of the fixed bottom row. */
    default double getM22() {
        return 1;
    }

    /** Returns the x scale entry. */
    default double getScaleX() {
        return getM00();
    }

    /** Returns the y scale entry. */
    default double getScaleY() {
        return getM11();
    }

    /** Returns the x translation. */
    default double getTranslateX() {
        return getM02();
    }

    /** Returns the y translation. */
    default double getTranslateY() {
        return getM12();
    }

    /** Tells whether this transformation changes nothing. */
    default boolean isIdentity() {
        // Exact comparison: entries off by rounding, such as 1 − 1e-16, do not count as identity.
        return getM00() == 1 && getM01() == 0 && getM02() == 0 && getM10() == 0 && getM11() == 1 && getM12() == 0;
    }

    /**
     * Returns this transformation as simple steps: a translation after a scaling along the axes,
     * each left out when it changes nothing. A transformation of another form gives {@code null}.
     */
    default java.util.List<OrderedPair<TransformType, Affine2D>> getOperations() {
        // Identity gives an empty list, not null.
        if (isIdentity()) return java.util.Collections.emptyList();
        // Any off-diagonal entry, as in a rotation or shear, cannot be written as these steps.
        if (getM01() != 0 || getM10() != 0) return null;
        final java.util.List<OrderedPair<TransformType, Affine2D>> operations = new java.util.ArrayList<>(2);
        // The translation is listed before the scaling, though x' = m00·x + m02 applies the
        // scaling first. Example: (2 0 5; 0 3 0) gives Translation(5, 0), Scaling(2, 3).
        if (hasTranslation())
            operations.add(OrderedPair.of(TransformType.Translation, translation(getM02(), getM12())));
        if (getM00() != 1 || getM11() != 1)
            operations.add(OrderedPair.of(TransformType.Scaling, createScaling(getM00(), getM11())));
        return operations;
    }

    /** Tells whether the translation column is not zero. */
    default boolean hasTranslation() {
        return getM02() != 0 || getM12() != 0;
    }

    /** Returns the uniform scaling by the factor about the origin. */
    static Affine2D uniformScale(double factor) {
        return createScaling(factor, factor);
    }

    /** Returns the uniform scaling by the factor that keeps the center in place. */
    static Affine2D scaleAbout(Point3 center, double factor) {
        // The center stays fixed: c·f + c·(1 − f) = c. Example: c = 2, f = 3 maps 2 to 6 − 4 = 2.
        // Only the x and y of the center are used.
        return of(factor, 0, center.getX() * (1 - factor), 0, factor, center.getY() * (1 - factor));
    }

    /** Returns the determinant of the linear part. */
    default double getDeterminant() {
        return determinant();
    }

    /** Returns the inverse transformation, or {@code null} if there is none. */
    default Affine2D invert() {
        return inverse();
    }

    /** Returns the product this × o, which applies o first. */
    default Affine2D compose(Affine2D o) {
        return concat(o);
    }

    /** Returns the product this × o, which applies o first. */
    default Affine2D concatenate(Affine2D o) {
        return concat(o);
    }

    /** Returns the same transformation as an AWT transform. */
    default java.awt.geom.AffineTransform toAwt() {
        // The AWT constructor takes the entries column by column (m00, m10, m01, m11, m02, m12),
        // so the arguments are reordered.
        return new java.awt.geom.AffineTransform(getM00(), getM10(), getM01(), getM11(), getM02(), getM12());
    }

    /** Returns the same transformation as an AWT transform. */
    default java.awt.geom.AffineTransform toAffineTransform() {
        return toAwt();
    }

    /** Returns the transformation of space that maps x and y like this one and keeps z. */
    default Transform toTransform3D() {
        // The z row and column are those of the identity: z passes through unchanged and gets no
        // translation.
        return Transform.of(getM00(), getM01(), 0, getM02(),
                getM10(), getM11(), 0, getM12(),
                0, 0, 1, 0,
                0, 0, 0, 1);
    }

    /** Returns the determinant of the linear part. */
    default double determinant() {
        // Leaves out the translation, which has no effect on whether the transformation can be
        // inverted.
        return getM00() * getM11() - getM01() * getM10();
    }

    /** Returns the inverse transformation, or {@code null} if there is none. */
    default Affine2D inverse() {
        final double det = determinant();
        // Only an exact zero counts as singular; a tiny determinant gives very large entries.
        if (det == 0) return null;
        final double inv = 1 / det;
        final double m00 = getM00(), m01 = getM01(), m02 = getM02(), m10 = getM10(), m11 = getM11(), m12 = getM12();
        // The linear part is (m11 −m01; −m10 m00) / det and the translation is −A⁻¹·t. Example: a
        // translation by (2, 3) inverts to (−2, −3).
        return of(m11 * inv, -m01 * inv, (m01 * m12 - m02 * m11) * inv,
                -m10 * inv, m00 * inv, -(m00 * m12 - m02 * m10) * inv);
    }

    /** Returns an independent copy. */
    default Affine2D copy() {
        return new AffineTransform2(this);
    }

    /** Returns an independent copy. */
    default Object copyObject() {
        return copy();
    }

    // ---- applying ----

    /** Returns the image of the direction: the translation does not apply. */
    default Vector2 transform(Vector2 v) {
        final double x = v.getX();
        final double y = v.getY();
        return new Vector2Impl(getM00() * x + getM01() * y, getM10() * x + getM11() * y);
    }

    /** Returns the image of the direction: the translation does not apply. */
    default Vector2 transformVector(Vector2 v) {
        return transform(v);
    }

    /** Returns the image of the 3D direction, mapping x and y and keeping z. */
    default Vector3 transform(Vector3 v) {
        final double x = v.getX();
        final double y = v.getY();
        return new Vector3(getM00() * x + getM01() * y, getM10() * x + getM11() * y, v.getZ());
    }

    /** Returns the image of the point. */
    default PlanePoint transform(PlanePoint p) {
        final double x = p.getX();
        final double y = p.getY();
        // Example: of(2, 0, 1, 0, 2, 0) maps (3, 4) to (7, 8).
        return new PlanePointImpl(getM00() * x + getM01() * y + getM02(), getM10() * x + getM11() * y + getM12());
    }

    /** Returns the image of the point. */
    default PlanePoint transformPoint(PlanePoint p) {
        return transform(p);
    }

    /** Returns the image of the AWT point. */
    default PlanePoint transformPoint(java.awt.geom.Point2D p) {
        // Makes a new PlanePoint from the AWT point; the argument is left unchanged.
        return transform(new PlanePointImpl(p.getX(), p.getY()));
    }

    /** Returns the image of the point. */
    default PlanePoint apply(PlanePoint p) {
        return transform(p);
    }

    /** Returns the image of the direction as a new direction: the translation does not apply. */
    default MutableVector2 transform(MutableVector2 d) {
        // Returns a new object; d is left unchanged.
        return new MutableVector2(getM00() * d.x + getM01() * d.y, getM10() * d.x + getM11() * d.y);
    }

    /** Maps the direction in place: the translation does not apply. */
    default void transformInPlace(MutableVector2 d) {
        // x goes into a temporary first, because the second row still needs the old d.x.
        final double x = getM00() * d.x + getM01() * d.y;
        d.y = getM10() * d.x + getM11() * d.y;
        d.x = x;
    }

    /** Maps the point in place. */
    default void transformInPlace(MutablePoint p) {
        // x goes into a temporary first, because the second row still needs the old p.x.
        final double x = getM00() * p.x + getM01() * p.y + getM02();
        p.y = getM10() * p.x + getM11() * p.y + getM12();
        p.x = x;
    }

    // ---- combining ----

    /** Returns the product this × (n00 n01 n02; n10 n11 n12): the argument is applied first. */
    default Affine2D concat(double n00, double n01, double n02, double n10, double n11, double n12) {
        final double m00 = getM00(), m01 = getM01(), m02 = getM02(), m10 = getM10(), m11 = getM11(), m12 = getM12();
        // Row by column: this linear part maps the argument's translation column, and then this
        // translation is added. Example: this = scale 2, argument = translation (1, 0) gives
        // translation 2, because the point is moved first and then scaled.
        return of(m00 * n00 + m01 * n10, m00 * n01 + m01 * n11, m00 * n02 + m01 * n12 + m02,
                m10 * n00 + m11 * n10, m10 * n01 + m11 * n11, m10 * n02 + m11 * n12 + m12);
    }

    /** Returns the product this × (n00 n01; n10 n11): the argument is applied first. */
    default Affine2D concat(double n00, double n01, double n10, double n11) {
        // A 2×2 argument is taken to have no translation.
        return concat(n00, n01, 0, n10, n11, 0);
    }

    /** Returns the product (n00 n01 n02; n10 n11 n12) × this: this is applied first. */
    default Affine2D preConcat(double n00, double n01, double n02, double n10, double n11, double n12) {
        final double m00 = getM00(), m01 = getM01(), m02 = getM02(), m10 = getM10(), m11 = getM11(), m12 = getM12();
        // Example: this = scale 2, argument = translation (1, 0) gives translation 1, because the
        // point is scaled first and then moved.
        return of(n00 * m00 + n01 * m10, n00 * m01 + n01 * m11, n00 * m02 + n01 * m12 + n02,
                n10 * m00 + n11 * m10, n10 * m01 + n11 * m11, n10 * m02 + n11 * m12 + n12);
    }

    /** Returns the product (n00 n01; n10 n11) × this: this is applied first. */
    default Affine2D preConcat(double n00, double n01, double n10, double n11) {
        return preConcat(n00, n01, 0, n10, n11, 0);
    }

    /** Returns the product this × other: other is applied first. */
    default Affine2D concat(Affine2D o) {
        // A null argument counts as the identity, and the result is a copy of this.
        if (o == null) return copy();
        return concat(o.getM00(), o.getM01(), o.getM02(), o.getM10(), o.getM11(), o.getM12());
    }

    /** Returns the product other × this: this is applied first. */
    default Affine2D preConcat(Affine2D o) {
        // A null argument throws NullPointerException, unlike concat.
        return preConcat(o.getM00(), o.getM01(), o.getM02(), o.getM10(), o.getM11(), o.getM12());
    }

    /** Same as {@link #preConcat(Affine2D)}: this first, then the other. */
    default Affine2D then(Affine2D o) {
        // a.then(b) applies a and then b, the reverse order of a.concat(b).
        return preConcat(o);
    }

    /** Returns the product this × other as a general affine transformation. */
    default AffineTransform2 multiply(AffineTransform2 o) {
        // The general product is wrapped so that the result is always an AffineTransform2.
        return new AffineTransform2(concat((Affine2D) o));
    }

    /** Returns the product this × translation. */
    default Affine2D concat(Translation2D t) {
        // The translation is written as a matrix with the identity as its linear part.
        return concat(1, 0, t.getTx(), 0, 1, t.getTy());
    }

    /** Returns the product translation × this. */
    default Affine2D preConcat(Translation2D t) {
        return preConcat(1, 0, t.getTx(), 0, 1, t.getTy());
    }

    /** Returns the product this × scaling. */
    default Affine2D concat(Scale2D s) {
        // A scaling has no translation, so the four-entry form is enough.
        return concat(s.getScaleX(), 0, 0, s.getScaleY());
    }

    /** Returns the product scaling × this. */
    default Affine2D preConcat(Scale2D s) {
        return preConcat(s.getScaleX(), 0, 0, s.getScaleY());
    }

    /** Returns the product this × scale-translation. */
    default Affine2D concat(ScaleTranslation2D s) {
        return concat(s.getScaleX(), 0, s.getTranslateX(), 0, s.getScaleY(), s.getTranslateY());
    }

    /** Returns the product scale-translation × this. */
    default Affine2D preConcat(ScaleTranslation2D s) {
        return preConcat(s.getScaleX(), 0, s.getTranslateX(), 0, s.getScaleY(), s.getTranslateY());
    }

    /** Returns the product this × matrix. */
    default Affine2D concat(AffineMatrix m) {
        return concat(m.getM00(), m.getM01(), m.getM10(), m.getM11());
    }

    /** Returns the product matrix × this. */
    default Affine2D preConcat(AffineMatrix m) {
        return preConcat(m.getM00(), m.getM01(), m.getM10(), m.getM11());
    }

    /** Returns the translation followed by the scaling along the axes. */
    static Affine2D createTranslateScale(double tx, double ty, double sx, double sy) {
        return of(sx, 0, sx * tx, 0, sy, sy * ty);
    }

    /** Returns the entry of row 0, column 0. */
    default double m00() {
        return getM00();
    }

    /** Returns the entry of row 0, column 1. */
    default double m01() {
        return getM01();
    }

    /** Returns the entry of row 1, column 0. */
    default double m10() {
        return getM10();
    }

    /** Returns the entry of row 1, column 1. */
    default double m11() {
        return getM11();
    }

    /** Returns the x translation. */
    default double translateX() {
        return getM02();
    }

    /** Returns the y translation. */
    default double translateY() {
        return getM12();
    }

    /** Returns the image of the homogeneous point (x, y, w). */
    default HomogeneousPoint2 transform(HomogeneousPoint2 p) {
        final double x = p.getX();
        final double y = p.getY();
        final double w = p.getW();
        // w multiplies the translation column, so w = 0 maps a direction and w = 1 maps a point. w
        // itself is kept, because the bottom row is (0 0 1).
        return new Point3DWithW(getM00() * x + getM01() * y + getM02() * w, getM10() * x + getM11() * y + getM12() * w, w);
    }

    /**
     * Returns this × translation in a closed form, or {@code null} when this transformation has
     * none and the caller falls back to the general product.
     */
    default Affine2D addReversed(Translation2D translation) {
        // The default always returns null, so callers must handle null.
        return null;
    }

    /** Returns translation × this in a closed form, or {@code null} when there is none. */
    default Affine2D add(Translation2D translation) {
        // The default always returns null, so callers must handle null.
        return null;
    }
}
