package unnamed;

import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

/**
 * Base of the special affine transformations of the plane (translation, scaling). Every operation
 * has a general form here, worked out from the six matrix entries; subclasses give closed forms.
 */
public abstract class Transform2D extends AbstractTransform implements Resolvable<Object> {

    /** Returns this transformation as a plain {@link Affine2D}. */
    public Affine2D asTransform() {
        // No conversion is made: this object already is an Affine2D, so the same instance is
        // returned.
        return this;
    }

    @Override
    public Object resolve() {
        // Resolves to whatever asTransform gives, so a subclass that overrides asTransform changes
        // this result too.
        return asTransform();
    }

    /** Transforms the direction in place. */
    public void transformPathInPlace(MutableVector2 direction) {
        transformInPlace(direction);
    }

    /** Transforms the point in place. */
    public void translateInPlace(MutablePoint point) {
        transformInPlace(point);
    }

    /** Transforms a copy of the direction; the argument is left unchanged. */
    public MutableVector2 scaledCopyPoint(MutableVector2 dir) {
        return transform(dir);
    }

    /** Transforms the direction in place. */
    public void scalePoint(MutableVector2 dir) {
        transformInPlace(dir);
    }

    /** Returns the image of the point (x, y) as a new mutable point. */
    public MutablePoint scalePoint2D(double x, double y) {
        final MutablePoint p = new MutablePoint(x, y);
        transformInPlace(p);
        return p;
    }

    /** Returns the product this × affine as a general transformation; null counts as the identity. */
    public AffineTransform2 concatenate(AffineTransform2 affine) {
        // The cast picks the Affine2D overload of concat; a null argument still yields a new
        // AffineTransform2 built from this, never this itself.
        return affine == null ? new AffineTransform2(this) : new AffineTransform2(concat((Affine2D) affine));
    }

    /** Returns the product this × transform; null counts as the identity. */
    public Affine2D concatenate(Affine2D transform) {
        // Null returns this very object rather than a copy.
        return transform == null ? this : concat(transform);
    }

    /** Returns the product transform × this. */
    public Affine2D preConcatenate(Affine2D transform) {
        // Unlike concatenate, null is not treated as the identity here.
        return preConcat(transform);
    }

    /** Returns the product this × scaling. */
    public Affine2D concat(ScaleTransform2D t) {
        // The general six-entry product; subclasses may override it with a closed form.
        return defaultConcat(t);
    }

    /** Returns the product scaling × this. */
    public Affine2D preConcat(ScaleTransform2D t) {
        return defaultPreConcat(t);
    }

    /** Returns the product this × scaling. */
    public Affine2D concatenateScale(ScaleTransform2D scale) {
        return concat(scale);
    }

    /** Returns the product scaling × this. */
    public Affine2D preConcatenateScale(ScaleTransform2D scale) {
        return preConcat(scale);
    }

    /** Returns the product this × scale-translation. */
    public Affine2D concatenateScaleTranslation(ScaleTranslation2D scaleTranslation) {
        return concat(scaleTranslation);
    }

    /** Returns the product scale-translation × this. */
    public Affine2D preConcatenateScaleTranslation(ScaleTranslation2D scaleTranslation) {
        return preConcat(scaleTranslation);
    }

    /** Returns the product this × linear. */
    public Affine2D concatenateLinear(AffineMatrix linear) {
        return concat(linear);
    }

    /** Returns the product linear × this. */
    public Affine2D preConcatenateLinear(AffineMatrix linear) {
        return preConcat(linear);
    }

    /** Returns the product this × the linear transformation of the entries. */
    public Affine2D concatenateAffine4(double m00, double m01, double m10, double m11) {
        // The four entries describe a linear map, so no translation is added.
        return concat(m00, m01, m10, m11);
    }

    /** Returns the product this × the affine transformation of the entries. */
    public Affine2D concatenateAffine6(double m00, double m01, double m02, double m10, double m11, double m12) {
        return concat(m00, m01, m02, m10, m11, m12);
    }

    /** Returns the product of the linear transformation of the entries × this. */
    public Affine2D preConcatenateAffine4(double m00, double m01, double m10, double m11) {
        return preConcat(m00, m01, m10, m11);
    }

    /** Returns the product of the affine transformation of the entries × this. */
    public Affine2D preConcatenateAffine6(double m00, double m01, double m02, double m10, double m11, double m12) {
        return preConcat(m00, m01, m02, m10, m11, m12);
    }

    /** Returns the determinant of the linear part. */
    public double getDeterminant() {
        return determinant();
    }

    /** Returns the inverse, or null if this transformation is singular. */
    public Affine2D getInverse() {
        return inverse();
    }

    /** Returns the inverse, or null if this transformation is singular. */
    public Affine2D invert() {
        return inverse();
    }

    /** A transformation of the plane is affine, never projective. */
    public boolean isProjective() {
        return false;
    }

    /** Returns the scaling along the axes that this transformation applies. */
    public Affine2D toScaleTransform() {
        // Only the diagonal is kept; off-diagonal entries and translation are dropped. Example: a
        // quarter turn has m00 = m11 = 0, so this gives a scaling by 0.
        return new ScaleTransform2D(getM00(), getM11());
    }

    /** Returns this transformation done about the pivot (x, y), T(p)·this·T(−p), the way it is done about the origin. */
    public Affine2D withPivot(double x, double y) {
        // The rightmost factor acts first: with pivot (1, 1) and a scaling by 2, the point (1, 1)
        // goes to (0, 0), stays there, and returns to (1, 1), so the pivot is fixed.
        return Affine2D.translationOf(x, y).concat(this).concat(Affine2D.translationOf(-x, -y));
    }

    /** Returns this transformation done about the point (x, y); see {@link #withPivot(double, double)}. */
    public Affine2D translateAbout(double x, double y) {
        return withPivot(x, y);
    }

    /** Returns the parts of this transformation by type; empty for the identity. */
    public List<OrderedPair<TransformType, Affine2D>> getTypedTransforms() {
        // Not split further: any non-identity comes back as one part holding this object, tagged
        // Projection.
        return isIdentity() ? Collections.emptyList() : Collections.singletonList(OrderedPair.of(TransformType.Projection, this));
    }

    /** Returns the parts of this transformation by type, or null if it is singular. */
    public List<OrderedPair<TransformType, Affine2D>> decompose() {
        // Exact comparison with 0, so a nearly singular transformation is still decomposed.
        return getDeterminant() == 0 ? null : getTypedTransforms();
    }

    /** Returns the same transformation as an AWT transform. */
    public AffineTransform toAffineTransform() {
        // The AWT constructor takes the entries column by column (m00, m10, m01, m11, m02, m12),
        // hence the reordering.
        return new AffineTransform(getM00(), getM10(), getM01(), getM11(), getM02(), getM12());
    }

    /** Returns the same transformation in space, leaving z unchanged. */
    public Transform toTransform3D() {
        // The third row and column are those of the identity, so x and y never depend on z and z
        // passes through unchanged.
        return Transform.affine(getM00(), getM01(), 0, getM02(),
                getM10(), getM11(), 0, getM12(),
                0, 0, 1, 0);
    }
}
