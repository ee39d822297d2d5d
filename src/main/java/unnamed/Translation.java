/*
 * Represents a pure 3D translation by (tx, ty, tz) as a 4x4 matrix whose linear part is the
 * identity and whose fourth column holds the offsets. Points are shifted, directions pass through
 * without an offset, and homogeneous points move by w times the offsets. Most concatenate...
 * methods return this translation times the argument, so the argument acts on a point first, while
 * the preConcatenate... methods with explicit coefficients put the argument on the left and carry
 * the offsets through its linear part. Combining with a general Transform first asks that
 * transform to merge the pair, and falls back to a general product only when it returns null.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class Translation extends HomographyBase {
  public static final de.torrino.util.Iterables<TransformType> TRANSLATION_TYPE = de.torrino.util.Iterables.single(TransformType.Translation);

  /**
   * The offsets are final, so a Translation never changes; invert and add build new instances
   * instead.
   */
  private final double tx;
  private final double ty;
  private final double tz;

  private final Vector3D asPoint3D = new Vector3D.AbstractVector3D() {
    @Override
    public double getX() {
      return Translation.this.tx;
    }

    @Override
    public double getY() {
      return Translation.this.ty;
    }

    @Override
    public double getZ() {
      return Translation.this.tz;
    }

    @Override
    public Vector3D copy() {
      return this;
    }

    public Object resolve() {
      return copy();
    }
  };

  public Translation( double tx,  double ty,  double tz) {
    this.tx = tx;
    this.ty = ty;
    this.tz = tz;
  }

  @Override
  public Transform asTransform3D() {
    return this;
  }

  public double getTx() {
    return tx;
  }

  public double getTy() {
    return ty;
  }

  public double getTz() {
    return tz;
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
    return 0;
  }

  /**
   * The offsets occupy the fourth column (M03, M13, M23); every other entry is that of the
   * identity matrix.
   */
  @Override
  public double getM03() {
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
    return 0;
  }

  @Override
  public double getM13() {
    return ty;
  }

  @Override
  public double getM20() {
    return 0;
  }

  @Override
  public double getM21() {
    return 0;
  }

  @Override
  public double getM22() {
    return 1;
  }

  @Override
  public double getM23() {
    return tz;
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

  @Override
  public Vector3D transform( Vector3D vector) {
    return vector;
  }

  @Override
  public Point3D transform( Point3D point) {
    return point.offsetBy(tx, ty, tz);
  }

  @Override
  public Vector3D transform( Vector2 direction) {
    // A 2D direction is lifted into the z = 0 plane and, being a direction, gets no offset, not
    // even tz.
    return new Vector3(direction.getX(), direction.getY(), 0.0);
  }

  @Override
  public Point3 transform( PlanePoint point) {
    // A plane point is taken to lie at z = 0, so after translation its z is exactly tz.
    return new Point3Impl(point.getX() + tx, point.getY() + ty, tz);
  }

  /**
   * Returns this translation times the argument; a null or identity argument gives this instance
   * back. When the argument is another Translation, addReversed sums the offsets, e.g. (1, 2, 3)
   * with (4, 0, -1) gives (5, 2, 2).
   */
  @Override
  public Transform concatenate( Transform transform) {
    if (transform == null || transform.isIdentity()) {
      return this;
    }
    // let the other transform combine itself with this translation if it knows how
    Transform result = transform.addReversed(this);
    if (result != null) {
      return result;
    }
    // Reached only when addReversed signals with null that the argument has no specialised merge.
    return concatenateGeneral(transform);
  }

  @Override
  public void transformHomogeneousInPlace(MutableHomogeneousPoint4D point) {
    // Offsets are scaled by w, so a w = 0 direction does not move and a weighted point moves by
    // exactly the offset after division: (2, 0, 0, 2) with tx = 3 becomes (8, 0, 0, 2), i.e. x
    // goes from 1 to 4.
    final double w = point.w;
    point.x += w * tx;
    point.y += w * ty;
    point.z += w * tz;
  }

  @Override
  public HomogeneousPoint3 transform( HomogeneousPoint3 point) {
    // Same weighting as transformHomogeneousInPlace, but the result is a new weighted point.
    final double w = point.getW();
    return HomogeneousPoint3.ofWeighted(point.getX() + w * tx, point.getY() + w * ty, point.getZ() + w * tz, w);
  }

  /**
   * Row i of the product is row i of the matrix plus the i-th offset times the matrix's last row,
   * and the last row stays as it was. A null matrix yields this translation's own 4x4 matrix.
   */
  @Override
  public Matrix4 concatenate(Matrix4 matrix) {
    if (matrix == null) {
      return new Matrix4(this);
    }
    final double d = matrix.getM30();
    final double h = matrix.getM31();
    final double l = matrix.getM32();
    final double p = matrix.getM33();
    return new Matrix4(matrix.getM00() + tx * d, matrix.getM01() + tx * h, matrix.getM02() + tx * l, matrix.getM03() + tx * p,
                       matrix.getM10() + ty * d, matrix.getM11() + ty * h, matrix.getM12() + ty * l, matrix.getM13() + ty * p,
                       matrix.getM20() + tz * d, matrix.getM21() + tz * h, matrix.getM22() + tz * l, matrix.getM23() + tz * p,
                       d, h, l, p);
  }

  @Override
  public void transformVectorInPlace(MutableVector3D vector) {
    // vectors are not affected by a translation
  }

  @Override
  public void transformPoint3DInPlace(Point3D point) {
    point.x += tx;
    point.y += ty;
    point.z += tz;
  }

  @Override
  public double getDeterminant() {
    // The linear part is the identity, so the determinant is 1 whatever the offsets.
    return 1;
  }

  @Override
  public boolean isPerspective() {
    return false;
  }

  @Override
  public boolean hasTranslation() {
    // Exact comparison: -0.0 equals 0 and counts as no translation, while a NaN offset counts as
    // one.
    return tx != 0 || ty != 0 || tz != 0;
  }

  @Override
  public Transform invert() {
    // The inverse always exists: negating each offset undoes the shift.
    return new Translation(-tx, -ty, -tz);
  }

  public Transform toMatrixForm() {
    // An all-zero translation is replaced by the shared IDENTITY constant.
    return isIdentity() ? IDENTITY : new Homography(tx, ty, tz, 1.0);
  }

  @Override
  public boolean isIdentity() {
    return tx == 0 && ty == 0 && tz == 0;
  }

  @Override
  public MutableVector3D transformVector(MutableVector3D vector) {
    return new MutableVector3D(vector);
  }

  @Override
  public Point3D transformPoint3DCopy(Point3D point) {
    return new Point3D(point.x + tx, point.y + ty, point.z + tz);
  }

  @Override
  public Point3D transformMutablePoint(MutablePoint point) {
    // The mutable point has no z, so it is placed at z = 0 and ends up at z = tz.
    return new Point3D(point.x + tx, point.y + ty, tz);
  }

  /**
   * The 3x3 linear matrix acts first, so it stays the linear part and the offsets become the
   * translation column unchanged.
   */
  @Override
  public Transform concatenateMatrix3x3(double m00,
                                        double m01,
                                        double m02,
                                        double m10,
                                        double m11,
                                        double m12,
                                        double m20,
                                        double m21,
                                        double m22) {
    return Transform.affine(m00, m01, m02, tx,
        m10, m11, m12, ty,
        m20, m21, m22, tz);
  }

  @Override
  public Transform concatenateMatrix3x4(double m00,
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
                                        double m23) {
    // This translation acts after the argument, so the argument's own translation and the offsets
    // simply add.
    return Transform.affine(m00, m01, m02, m03 + tx,
        m10, m11, m12, m13 + ty,
        m20, m21, m22, m23 + tz);
  }

  @Override
  public Transform concatenateMatrix4x4(double m00,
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
                                        double m33) {
    // Each of the first three rows gains its offset times the argument's last row, which keeps the
    // product right when that row is not (0, 0, 0, 1).
    return Transform.projective(
        m00 + tx * m30, m01 + tx * m31, m02 + tx * m32, m03 + tx * m33,
        m10 + ty * m30, m11 + ty * m31, m12 + ty * m32, m13 + ty * m33,
        m20 + tz * m30, m21 + tz * m31, m22 + tz * m32, m23 + tz * m33,
        m30, m31, m32, m33);
  }

  /**
   * Returns the argument times this translation. Unlike concatenate there is no null check,
   * because isIdentity is called on the argument directly; otherwise the argument is asked to
   * merge via add, with the general product used when that returns null.
   */
  @Override
  public Transform preConcatenate( Transform transform) {
    if (transform.isIdentity()) {
      return this;
    }
    Transform result = transform.add(this);
    if (result != null) {
      return result;
    }
    return preConcatenateGeneral(transform);
  }

  /**
   * Puts the 2D transform, lifted to 3D with an identity z row, on the left of this translation,
   * so the translation acts first: a 2D scale of x by 2 with tx = 3 gives an x offset of 2 * 3 =
   * 6.
   */
  public Transform concatenateAffine2D( Affine2D transform) {
    return preConcatenateMatrix3x4(transform.getM00(), transform.getM01(), 0, transform.getM02(),
              transform.getM10(), transform.getM11(), 0, transform.getM12(),
              0, 0, 1, 0);
  }

  /**
   * The matrix acts after the translation, so the offset is carried through it: the new
   * translation column is the matrix times (tx, ty, tz).
   */
  @Override
  public Transform preConcatenateMatrix3x3(double m00,
                                           double m01,
                                           double m02,
                                           double m10,
                                           double m11,
                                           double m12,
                                           double m20,
                                           double m21,
                                           double m22) {
    return Transform.affine(m00, m01, m02, m00 * tx + m01 * ty + m02 * tz,
                          m10, m11, m12, m10 * tx + m11 * ty + m12 * tz,
                          m20, m21, m22, m20 * tx + m21 * ty + m22 * tz);
  }

  @Override
  public Transform preConcatenateMatrix3x4(double m00,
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
                                           double m23) {
    // As in the 3x3 case, plus the argument's own translation column.
    return Transform.affine(m00, m01, m02, m00 * tx + m01 * ty + m02 * tz + m03,
                          m10, m11, m12, m10 * tx + m11 * ty + m12 * tz + m13,
                          m20, m21, m22, m20 * tx + m21 * ty + m22 * tz + m23);
  }

  @Override
  public Transform preConcatenateMatrix4x4(double m00,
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
                                           double m33) {
    // For a projective matrix the last row changes too: the whole fourth column is the matrix
    // times (tx, ty, tz, 1), so its last entry becomes m30 * tx + m31 * ty + m32 * tz + m33.
    return Transform.projective(m00, m01, m02, m00 * tx + m01 * ty + m02 * tz + m03,
                          m10, m11, m12, m10 * tx + m11 * ty + m12 * tz + m13,
                          m20, m21, m22, m20 * tx + m21 * ty + m22 * tz + m23,
                          m30, m31, m32, m30 * tx + m31 * ty + m32 * tz + m33);
  }

  @Override
  public Transform add( Translation translation) {
    // Translations commute, so add and addReversed both just sum the offsets.
    return Transform.translation(this.tx + translation.tx, this.ty + translation.ty, this.tz + translation.tz);
  }

  @Override
  public Transform addReversed( Translation translation) {
    return Transform.translation(translation.tx + this.tx, translation.ty + this.ty, translation.tz + this.tz);
  }

  @Override
  public Transform concatenateScale( ScalingTransform scale) {
    // The scale acts first and this translation after it, so the offsets are passed on unscaled.
    return Transform.scaleTranslation(scale.getScaleX(), scale.getScaleY(), scale.getScaleZ(),
              this.tx, this.ty, this.tz);
  }

  @Override
  public Transform preConcatenateScale( ScalingTransform scale) {
    return Transform.translationScale(this.tx, this.ty, this.tz,
              scale.getScaleX(), scale.getScaleY(), scale.getScaleZ());
  }

  @Override
  public Transform concatenateScaleTranslate( ScaleTranslateTransform3D scaleTranslation) {
    // The argument acts first, so its translation and this offset add without scaling.
    return Transform.scaleTranslation(scaleTranslation.getScaleX(), scaleTranslation.getScaleY(), scaleTranslation.getScaleZ(),
              scaleTranslation.getTranslateX() + this.tx,
              scaleTranslation.getTranslateY() + this.ty,
              scaleTranslation.getTranslateZ() + this.tz);
  }

  @Override
  public Transform preConcatenateScaleTranslate( ScaleTranslateTransform3D scaleTranslation) {
    double X = scaleTranslation.getScaleX();
    double Y = scaleTranslation.getScaleY();
    double Z = scaleTranslation.getScaleZ();
    // This translation acts first and the argument then scales the shifted point, so each offset
    // is multiplied by its scale before the argument's translation is added: scale 2, translation
    // 1 and tx = 3 give 2 * 3 + 1 = 7.
    return Transform.scaleTranslation(X, Y, Z,
              X * this.tx + scaleTranslation.getTranslateX(),
              Y * this.ty + scaleTranslation.getTranslateY(),
              Z * this.tz + scaleTranslation.getTranslateZ());
  }

  @Override
  public Transform concatenateMatrix3x3( Matrix3x3 rotation) {
    return Transform.affine(rotation.getM00(), rotation.getM01(), rotation.getM02(), this.tx,
                          rotation.getM10(), rotation.getM11(), rotation.getM12(), this.ty,
                          rotation.getM20(), rotation.getM21(), rotation.getM22(), this.tz);
  }

  @Override
  public Transform preConcatenateMatrix3x3( Matrix3x3 rotation) {
    double a = rotation.getM00();
    double b = rotation.getM01();
    double c = rotation.getM02();
    double d = rotation.getM10();
    double e = rotation.getM11();
    double f = rotation.getM12();
    double g = rotation.getM20();
    double h = rotation.getM21();
    double i = rotation.getM22();
    // The matrix turns the offset as well: a 90-degree rotation about z (a = 0, b = -1, d = 1, e =
    // 0) with tx = 1 gives the translation column (0, 1, 0).
    return Transform.affine(a, b, c, a * this.tx + b * this.ty + c * this.tz,
                          d, e, f, d * this.tx + e * this.ty + f * this.tz,
                          g, h, i, g * this.tx + h * this.ty + i * this.tz);
  }

  public Transform concatenateAffine3D( Matrix34 affine) {
    double a = affine.getM00();
    double b = affine.getM01();
    double c = affine.getM02();
    double d = affine.getM03();
    double e = affine.getM10();
    double f = affine.getM11();
    double g = affine.getM12();
    double h = affine.getM13();
    double i = affine.getM20();
    double j = affine.getM21();
    double k = affine.getM22();
    double l = affine.getM23();
    // The 3x4 argument acts first, so its translation column and the offsets add.
    return Transform.affine(a, b, c, d + this.tx,
                          e, f, g, h + this.ty,
                          i, j, k, l + this.tz);
  }

  public Transform preConcatenateAffine3D( Matrix34 affine) {
    double a = affine.getM00();
    double b = affine.getM01();
    double c = affine.getM02();
    double d = affine.getM03();
    double e = affine.getM10();
    double f = affine.getM11();
    double g = affine.getM12();
    double h = affine.getM13();
    double i = affine.getM20();
    double j = affine.getM21();
    double k = affine.getM22();
    double l = affine.getM23();
    // With the affine argument on the left, its linear part maps the offset, and then its own
    // translation column is added.
    return Transform.affine(a, b, c, a * this.tx + b * this.ty + c * this.tz + d,
                          e, f, g, e * this.tx + f * this.ty + g * this.tz + h,
                          i, j, k, i * this.tx + j * this.ty + k * this.tz + l);
  }

  public Point3D transformPoint(double x, double y) {
    // The two-coordinate form places the point at z = 0, so the result's z is tz.
    return new Point3D(x + tx, y + ty, tz);
  }

  @Override
  public Point3D transformPoint(double x, double y, double z) {
    return new Point3D(x + tx, y + ty, z + tz);
  }

  public MutableVector3D createVector(double x, double y, double z) {
    return new MutableVector3D(x, y, z);
  }

  public Transform withPivot(double x, double y, double z) {
    // Shifting to a pivot, translating and shifting back gives the same translation, so the pivot
    // is ignored; around returns this for the same reason.
    return this;
  }

  @Override
  public Transform around(Coord3D point) {
    return this;
  }

  public List<OrderedPair<TransformType, Transform>> getTypedTransforms() {
    // An identity translation contributes no typed parts, so the list is empty instead of holding
    // a no-op entry.
    return isIdentity() ? Collections.emptyList() : Collections.singletonList(OrderedPair.of(TransformType.Translation, this));
  }

  public Object resolve() {
    return asTransform3D();
  }

}
