/*
 * Represents a pure 2D translation by (tx, ty) as a 2x3 affine matrix with an identity linear part
 * and the offsets in the last column. Points are shifted, directions get no offset, and
 * homogeneous points move by w times the offsets. Most concatenate... methods return this
 * translation times the argument, so the argument acts first, while the preConcatenate... methods
 * with explicit coefficients carry the offsets through the argument's linear part. Combining with
 * a general Affine2D first asks the other transform to merge the pair, and uses a default product
 * only when it returns null.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

public class Translation2D extends Transform2D  {
  public static final de.torrino.util.Iterables<TransformType> TRANSLATION_TYPE = de.torrino.util.Iterables.single(TransformType.Translation);

  private final double tx;
  private final double ty;

  /**
   * Read-only vector view of the offsets that transform(PlanePoint) adds to a point; copy can
   * return the same instance because the view only reads the final offsets.
   */
  private final Vector2 asPoint = new Vector2.AbstractVector2() {
    @Override
    public double getX() {
      return Translation2D.this.tx;
    }

    @Override
    public double getY() {
      return Translation2D.this.ty;
    }

    @Override
    public Vector2 copy() {
      return this;
    }

    @Override
    public Object resolve() {
      return copy();
    }
  };

  public Translation2D( double tx,  double ty) {
    this.tx = tx;
    this.ty = ty;
  }

  @Override
  public Affine2D asTransform() {
    return this;
  }

  public double getTx() {
    return tx;
  }

  public double getTy() {
    return ty;
  }

  @Override
  public double getM00() {
    return 1;
  }

  @Override
  public double getM01() {
    return 0;
  }

  @Override
  public double getM02() {
    return tx;
  }

  @Override
  public double getM10() {
    return 0;
  }

  @Override
  public double getM11() {
    return 1;
  }

  @Override
  public double getM12() {
    return ty;
  }

  @Override
  public Vector2 transform( Vector2 direction) {
    return direction.copy();
  }

  @Override
  public PlanePoint transform( PlanePoint point) {
    return point.add(asPoint);
  }

  @Override
  public MutableVector2 transform( MutableVector2 direction) {
    return new MutableVector2(direction);
  }

  @Override
  public void transformPathInPlace(MutableVector2 direction) {
    // nothing to do
  }

  @Override
  public void translateInPlace(MutablePoint point) {
    point.x += tx;
    point.y += ty;
  }

  @Override
  public HomogeneousPoint2 transform( HomogeneousPoint2 point) {
    // Offsets are scaled by w, so a w = 0 direction stays put and a weighted point moves by
    // exactly (tx, ty) after division by w.
    final double w = point.getW();
    return new Point3DWithW(point.getX() + w * tx, point.getY() + w * ty, w);
  }

  /**
   * Keeps the argument's linear part and adds the offsets to its translation column; null yields
   * this translation as a 2x3 matrix.
   */
  @Override
  public AffineTransform2 concatenate(AffineTransform2 affine) {
    if (affine == null) {
      return new AffineTransform2(this);
    }
    return new AffineTransform2(affine.getM00(), affine.getM01(), affine.getM02() + tx, affine.getM10(), affine.getM11(), affine.getM12() + ty);
  }

  /**
   * Null or identity arguments return this instance; another Translation2D merges by summing
   * offsets, e.g. (1, 2) with (3, -2) gives (4, 0).
   */
  @Override
  public Affine2D concatenate( Affine2D transform) {
    if (transform == null || transform.isIdentity()) {
      return this;
    }
    // let the other transform combine itself with this translation if it knows how
    Affine2D result = transform.addReversed(this);
    if (result != null) {
      return result;
    }
    return defaultConcat(transform);
  }

  @Override
  public Affine2D add( Translation2D translation) {
    // Translations commute, so add and addReversed give the same sum.
    return Affine2D.translationOf(this.tx + translation.tx, this.ty + translation.ty);
  }

  @Override
  public Affine2D addReversed( Translation2D translation) {
    return Affine2D.translationOf(translation.tx + this.tx, translation.ty + this.ty);
  }

  @Override
  public Affine2D concatenateScale( ScaleTransform2D scale) {
    // The scale acts first, so the offsets stay unscaled.
    return Affine2D.createScaleTranslate(scale.getScaleX(), scale.getScaleY(), this.tx, this.ty);
  }

  @Override
  public Affine2D preConcatenateScale( ScaleTransform2D scale) {
    return Affine2D.createTranslateScale(this.tx, this.ty, scale.getScaleX(), scale.getScaleY());
  }

  @Override
  public Affine2D concatenateScaleTranslation( ScaleTranslation2D scaleTranslation) {
    return Affine2D.createScaleTranslate(scaleTranslation.getScaleX(), scaleTranslation.getScaleY(), scaleTranslation.getTranslateX() + this.tx, scaleTranslation.getTranslateY() + this.ty);
  }

  @Override
  public Affine2D preConcatenateScaleTranslation( ScaleTranslation2D scaleTranslation) {
    double X = scaleTranslation.getScaleX();
    double Y = scaleTranslation.getScaleY();
    // This translation acts before the argument, so each offset is scaled first: scale 2,
    // translation 1 and tx = 3 give 2 * 3 + 1 = 7.
    return Affine2D.createScaleTranslate(X, Y, X * this.tx + scaleTranslation.getTranslateX(), Y * this.ty + scaleTranslation.getTranslateY());
  }

  @Override
  public Affine2D concatenateLinear( AffineMatrix linear) {
    return Affine2D.of(linear.getM00(), linear.getM01(), this.tx, linear.getM10(), linear.getM11(), this.ty);
  }

  @Override
  public Affine2D preConcatenateLinear( AffineMatrix linear) {
    double a = linear.getM00();
    double b = linear.getM01();
    double c = linear.getM10();
    double d = linear.getM11();
    // With the linear matrix on the left, the offset is mapped through it: the new translation is
    // (a * tx + b * ty, c * tx + d * ty).
    return Affine2D.of(a, b, a * this.tx + b * this.ty, c, d, c * this.tx + d * this.ty);
  }

  @Override
  public Affine2D concatenateAffine4(double m00,
                                       double m01,
                                       double m10,
                                       double m11) {
    return new AffineTransform2(m00, m01, this.tx,
                                m10, m11, this.ty);
  }

  @Override
  public Affine2D concatenateAffine6(double m00,
                                       double m01,
                                       double m02,
                                       double m10,
                                       double m11,
                                       double m12) {
    return new AffineTransform2(m00, m01, m02 + this.tx,
                                m10, m11, m12 + this.ty);
  }

  /**
   * No null check here: isIdentity is called on the argument directly, and an identity argument
   * returns this instance.
   */
  @Override
  public Affine2D preConcatenate( Affine2D transform) {
    if (transform.isIdentity()) {
      return this;
    }
    Affine2D result = transform.add(this);
    if (result != null) {
      return result;
    }
    return defaultPreConcat(transform);
  }

  @Override
  public Affine2D preConcatenateAffine4(double m00,
                                          double m01,
                                          double m10,
                                          double m11) {
    return new AffineTransform2(m00, m01, m00 * this.tx + m01 * this.ty,
                                m10, m11, m10 * this.tx + m11 * this.ty);
  }

  @Override
  public Affine2D preConcatenateAffine6(double m00,
                                          double m01,
                                          double m02,
                                          double m10,
                                          double m11,
                                          double m12) {
    // The offset goes through the linear part, and the argument's own translation is added on top.
    return new AffineTransform2(m00, m01, m00 * this.tx + m01 * this.ty + m02,
                                m10, m11, m10 * this.tx + m11 * this.ty + m12);
  }

  @Override
  public double getDeterminant() {
    // The linear part is the identity, so the determinant is 1 and invert always succeeds by
    // negating the offsets.
    return 1;
  }

  @Override
  public Affine2D invert() {
    return new Translation2D(-tx, -ty);
  }

  @Override
  public boolean hasTranslation() {
    return true;
  }

  @Override
  public boolean isIdentity() {
    // Exact comparison: -0.0 counts as zero, NaN does not.
    return tx == 0 && ty == 0;
  }

  @Override
  public AffineTransform toAffineTransform() {
    return AffineTransform.getTranslateInstance(tx, ty);
  }

  @Override
  public Transform toTransform3D() {
    // Lifts to a 3D translation with no z offset.
    return new Translation(tx, ty, 0.0);
  }

  @Override
  public Affine2D withPivot(double x, double y) {
    // Re-centring a translation on a pivot leaves it unchanged, so the pivot coordinates are
    // ignored.
    return this;
  }

  @Override
  public List<OrderedPair<TransformType, Affine2D>> getTypedTransforms() {
    // An identity translation yields an empty list instead of a no-op entry.
    return isIdentity() ? Collections.emptyList() : Collections.singletonList(OrderedPair.of(TransformType.Translation, this));
  }

  @Override
  public Object resolve() {
    return asTransform();
  }

}
