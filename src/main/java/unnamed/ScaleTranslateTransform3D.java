/*
 * Represents an immutable 3D affine matrix made of a diagonal scale and a translation column, so a
 * point p maps to scale * p + translate and a direction vector only to scale * v. Products with
 * other transforms use double dispatch. concatenate and preConcatenate first ask the other
 * transform for a specialised result through its ScaleTranslate hooks, and only on null fall back
 * to the general 3x4 or 4x4 formulas. Typed overloads keep the cheapest result type:
 * createScaleTranslate while only scale and translation are involved, createAffine for a general
 * 3x4, and Matrix4 or createProjective when a bottom row is involved. All fields are final, so
 * copy and clone return this.
 */
package unnamed;

import de.torrino.util.Iterables;
import java.util.Collections;
import java.util.List;

/** Immutable scale-translate matrix for 3D transformations.
 * <p>It represents the matrix
 * <table width="110" style="display: inline-table; vertical-align: middle" border="0" cellspacing="0" cellpadding="1">
 * <caption>Representation of ScaleTranslateTransform3D.</caption>
 * <tr align="center">
 * <td nowrap="nowrap">scaleX</td>
 * <td>0</td>
 * <td>0</td>
 * <td nowrap="nowrap">translateX</td>
 * <td rowspan="4" width="0">&nbsp;
 * <img src="doc-files/box-right-x8.png" width="8" height="54" align="right" style="vertical-align: middle">
 * </td>
 * </tr>
 * <tr align="center">
 * <td>0</td>
 * <td nowrap="nowrap">scaleY</td>
 * <td>0</td>
 * <td nowrap="nowrap">translateY</td>
 * </tr>
 * <tr align="center">
 * <td>0</td>
 * <td>0</td>
 * <td nowrap="nowrap">scaleZ</td>
 * <td nowrap="nowrap">translateZ</td>
 * </tr>
 * <tr align="center">
 * <td>0</td>
 * <td>0</td>
 * <td>0</td>
 * <td>1</td>
 * </tr>
 * </table> </p>
 *
 * @see Matrix4
 * @see ScalingTransform
 * @see Translation
 */
public class ScaleTranslateTransform3D extends AbstractMatrix
{
  /** Set of supported transform types. */
  static final Iterables<TransformType> TRANSFORM_TYPES_ALL = Iterables.fromArray(new TransformType[]{TransformType.Translation, TransformType.Scaling});
  /** Set containing only scaling. */
  static final Iterables<TransformType> SCALING_ONLY = Iterables.single(TransformType.Scaling);
  /** Set containing only translation. */
  static final Iterables<TransformType> TRANSLATION_ONLY = Iterables.single(TransformType.Translation);


  /**
   * Diagonal (scale) and last column (translate) of the matrix; the bottom row is always 0, 0, 0,
   * 1, as getM30 to getM33 report.
   */
  private final double scaleX;
  private final double scaleY;
  private final double scaleZ;
  private final double translateX;
  private final double translateY;
  private final double translateZ;


  /**
   * Takes the scale first and then the translation, used as given. The static factory of takes the
   * translation first and multiplies it by the scale, so the two are not interchangeable.
   */
  public ScaleTranslateTransform3D(final double scaleX, final double scaleY, final double scaleZ,
                                   final double translateX, final double translateY, final double translateZ)
  {
    this.scaleX     = scaleX;
    this.scaleY     = scaleY;
    this.scaleZ     = scaleZ;
    this.translateX = translateX;
    this.translateY = translateY;
    this.translateZ = translateZ;
  }

  /** Returns the scaling factor of the X coordinate.
   *
   * @return the scale factor X
   */
  public double getScaleX()
  {
    return this.scaleX;
  }

  /** Returns the scaling factor of the Y coordinate.
   *
   * @return the scale factor Y
   */
  public double getScaleY()
  {
    return this.scaleY;
  }

  /** Returns the scaling factor of the Z coordinate.
   *
   * @return the scale factor Z
   */
  public double getScaleZ()
  {
    return this.scaleZ;
  }

  /** Returns the translation of the X coordinate.
   *
   * @return the translation component X
   */
  public double getTranslateX()
  {
    return this.translateX;
  }

  /** Returns the translation of the Y coordinate.
   *
   * @return the translation component Y
   */
  public double getTranslateY()
  {
    return this.translateY;
  }

  /** Returns the translation of the Z coordinate.
   *
   * @return the translation component Z
   */
  public double getTranslateZ()
  {
    return this.translateZ;
  }

  /** {@inheritDoc} */
  @Override
  public double getM00()
  {
    return this.scaleX;
  }

  /** {@inheritDoc} */
  @Override
  public double getM01()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM02()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM03()
  {
    return this.translateX;
  }

  /** {@inheritDoc} */
  @Override
  public double getM10()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM11()
  {
    return this.scaleY;
  }

  /** {@inheritDoc} */
  @Override
  public double getM12()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM13()
  {
    return this.translateY;
  }

  /** {@inheritDoc} */
  @Override
  public double getM20()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM21()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM22()
  {
    return this.scaleZ;
  }

  /** {@inheritDoc} */
  @Override
  public double getM23()
  {
    return this.translateZ;
  }

  /** {@inheritDoc} */
  @Override
  public double getM30()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM31()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM32()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM33()
  {
    return 1;
  }

  /** {@inheritDoc} */
  @Override
  public Vector3D transformVector3D(final Vector3D v)
  {
    // Vectors are directions, so only the scale applies and the translation is left out.
    return new Vector3(this.scaleX * v.getX(), this.scaleY * v.getY(), this.scaleZ * v.getZ());
  }

  /** {@inheritDoc} */
  @Override
  public Point3 transformPoint3D(final Point3 p)
  {
    return new Point3Impl(
        this.scaleX * p.getX() + this.translateX,
        this.scaleY * p.getY()   + this.translateY,
        this.scaleZ * p.getZ()   + this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Vector3D transformVector2D(final Vector2 v)
  {
    return new Vector3(this.scaleX * v.getX(), this.scaleY * v.getY(), 0.0);
  }

  /** {@inheritDoc} */
  @Override
  public Point3 transformPoint2D(final PlanePoint p)
  {
    // The 2D point is taken with z = 0, so the resulting z is just translateZ.
    return new Point3Impl(
        this.scaleX * p.getX() + this.translateX,
        this.scaleY * p.getY()   + this.translateY,
        this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenate(final Transform t)
  {
    // A null transform counts as identity. t.preConcatenateScaleTranslate(this) lets t return a
    // specialised product; a null answer means it has none, and the general formula is chosen by
    // whether t has a projective bottom row.
    if (t == null)
      return this;

    final Transform t1 = t.preConcatenateScaleTranslate(this);
    if (t1 != null)
    {
      return t1;
    }

    return t.isProjective()
        ? this.concatenateMatrix4x4(
        t.getM00(), t.getM01(), t.getM02(), t.getM03(),
        t.getM10(), t.getM11(), t.getM12(), t.getM13(),
        t.getM20(), t.getM21(), t.getM22(), t.getM23(),
        t.getM30(), t.getM31(), t.getM32(), t.getM33())
        : this.concatenateMatrix3x4(
        t.getM00(), t.getM01(), t.getM02(), t.getM03(),
        t.getM10(), t.getM11(), t.getM12(), t.getM13(),
        t.getM20(), t.getM21(), t.getM22(), t.getM23());
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateTranslation(final Translation t)
  {
    // Computes this * T: T's offset is scaled before this translation is added, so with scaleX 2,
    // tx 3 and translateX 1 the new translateX is 7.
    return Transform.createScaleTranslate(
        this.scaleX,
        this.scaleY,
        this.scaleZ,
        this.scaleX * t.getTx() + this.translateX,
        this.scaleY * t.getTy() + this.translateY,
        this.scaleZ * t.getTz() + this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateTranslation(final Translation t)
  {
    // Computes T * this: T's offset is applied after this matrix and is added unscaled.
    return Transform.createScaleTranslate(
        this.scaleX,
        this.scaleY,
        this.scaleZ,
        t.getTx() + this.translateX,
        t.getTy() + this.translateY,
        t.getTz() + this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateScale(final ScalingTransform s)
  {
    // Computes this * S: S runs first and has no offset, so only the factors multiply and the
    // translation stays.
    return Transform.createScaleTranslate(
        this.scaleX * s.getScaleX(),
        this.scaleY * s.getScaleY(),
        this.scaleZ * s.getScaleZ(),
        this.translateX,
        this.translateY,
        this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateScale(final ScalingTransform s)
  {
    final double sx = s.getScaleX();
    final double sy = s.getScaleY();
    final double sz = s.getScaleZ();

    // Computes S * this: S runs last, so it scales this translation too; with translateX 4 and sx
    // 0.5 the result is 2.
    return Transform.createScaleTranslate(
        this.scaleX * sx,
        this.scaleY * sy,
        this.scaleZ * sz,
        this.translateX * sx,
        this.translateY * sy,
        this.translateZ * sz);
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateScaleTranslate(final ScaleTranslateTransform3D t)
  {
    // Computes this * t: t's offset goes through this scale and then this offset is added; with
    // scaleX 2, t.translateX 3 and translateX 1, the new translateX is 7.
    return Transform.createScaleTranslate(
        this.scaleX * t.scaleX,
        this.scaleY * t.scaleY,
        this.scaleZ * t.scaleZ,
        this.scaleX * t.translateX + this.translateX,
        this.scaleY * t.translateY + this.translateY,
        this.scaleZ * t.translateZ + this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateScaleTranslate(final ScaleTranslateTransform3D t)
  {
    // t * this is the same as t.concatenateScaleTranslate(this), so both orders share one formula.
    return t.concatenateScaleTranslate(this);
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateMatrix3x3(final Matrix3x3 m)
  {
    // A 3x3 matrix has no translation, so it is passed as its nine linear entries.
    return this.concatenateMatrix3x3(m.getM00(),m.getM01(),m.getM02(),m.getM10(),m.getM11(),m.getM12(),m.getM20(),m.getM21(),m.getM22());
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateMatrix3x3(final Matrix3x3 m)
  {
    return this.preConcatenateMatrix3x3(m.getM00(),m.getM01(),m.getM02(),m.getM10(),m.getM11(),m.getM12(),m.getM20(),m.getM21(),m.getM22());
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateMatrix3x4(final Matrix3x4 m)
  {
    return this.concatenateMatrix3x4(m.getM00(),m.getM01(),m.getM02(),m.getM03(),m.getM10(),m.getM11(),m.getM12(),m.getM13(),m.getM20(),m.getM21(),m.getM22(),m.getM23());
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateMatrix3x4(final Matrix3x4 m)
  {
    return this.preConcatenateMatrix3x4(m.getM00(),m.getM01(),m.getM02(),m.getM03(),m.getM10(),m.getM11(),m.getM12(),m.getM13(),m.getM20(),m.getM21(),m.getM22(),m.getM23());
  }

  /** {@inheritDoc} */
  @Override
  public void transformHomogeneousInPlace(final MutableHomogeneousPoint4D p)
  {
    // W is read once and left unchanged. Translation is weighted by w, so a point with w = 0
    // behaves as a direction and gets no offset.
    final double w = p.w;
    p.x = this.scaleX * p.x + this.translateX * w;
    p.y = this.scaleY * p.y + this.translateY * w;
    p.z = this.scaleZ * p.z + this.translateZ * w;
  }

  /** {@inheritDoc} */
  @Override
  public HomogeneousPoint3 transformHomogeneousPoint(final HomogeneousPoint3 v)
  {
    final double w = v.getW();
    return new HomogeneousPoint3DImpl(
        this.scaleX * v.getX() + this.translateX * w,
        this.scaleY * v.getY() + this.translateY * w,
        this.scaleZ * v.getZ() + this.translateZ * w,
        w);
  }

  /** {@inheritDoc} */
  public Matrix4 concatenateMatrix4x4(final Matrix4 other)
  {
    // A null other is treated as identity and gives this matrix in Matrix4 form.
    if (other == null)
      return new Matrix4(this);

    final double m00 = other.getM00();
    final double m10 = other.getM10();
    final double m20 = other.getM20();
    final double m30 = other.getM30();
    final double m01 = other.getM01();
    final double m11 = other.getM11();
    final double m21 = other.getM21();
    final double m31 = other.getM31();
    final double m02 = other.getM02();
    final double m12 = other.getM12();
    final double m22 = other.getM22();
    final double m32 = other.getM32();
    final double m03 = other.getM03();
    final double m13 = other.getM13();
    final double m23 = other.getM23();
    final double m33 = other.getM33();

    // Computes this * other: each row i is scale_i times other's row i plus translate_i times
    // other's bottom row. The bottom row is copied because this matrix's own last row is 0, 0, 0,
    // 1.
    return new Matrix4(
        this.scaleX * m00 + this.translateX *  m30,
            this.scaleX * m01 + this.translateX * m31,
            this.scaleX * m02 + this.translateX * m32,
            this.scaleX * m03 + this.translateX * m33,
            this.scaleY * m10 + this.translateY * m30,
            this.scaleY * m11 + this.translateY * m31,
            this.scaleY * m12 + this.translateY * m32,
            this.scaleY * m13 + this.translateY * m33,
            this.scaleZ * m20 + this.translateZ * m30,
            this.scaleZ * m21 + this.translateZ * m31,
            this.scaleZ * m22 + this.translateZ * m32,
            this.scaleZ * m23 + this.translateZ * m33,
            m30,
            m31,
            m32,
            m33);
  }

  /** {@inheritDoc} */
  @Override
  public void transformVectorInPlace(final MutableVector3D p)
  {
    // In-place direction transform: translation is left out, as in transformVector3D.
    p.x *= this.scaleX;
    p.y *= this.scaleY;
    p.z *= this.scaleZ;
  }

  /** {@inheritDoc} */
  @Override
  public void transformPoint3DInPlace(final Point3D p)
  {
    // Updates p in place; each coordinate depends only on its own old value, so the order of the
    // three assignments does not matter.
    p.x = this.scaleX * p.x + this.translateX;
    p.y = this.scaleY * p.y + this.translateY;
    p.z = this.scaleZ * p.z + this.translateZ;
  }

  /** {@inheritDoc} */
  @Override
  public double getDeterminant()
  {
    // The determinant of a triangular matrix is the product of its diagonal, and the translation
    // column does not change it.
    return this.scaleX * this.scaleY * this.scaleZ;
  }

  /** {@inheritDoc} */
  @Override
  public Transform getInverse()
  {
    // A zero scale factor makes the matrix singular, and this gives null instead of a result.
    if (this.scaleX == 0 || this.scaleY == 0 || this.scaleZ == 0)
      return null;

    // of(-t, 1/s) stores translation (1/s) * (-t). With scaleX 2 and translateX 6, x = 1 maps to
    // 8, and the inverse gives 0.5 * 8 - 3 = 1.
    return ScaleTranslateTransform3D.of(
        -this.translateX,
        -this.translateY,
        -this.translateZ,
        1/this.scaleX,
        1/this.scaleY,
        1/this.scaleZ
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform asMatrix()
  {
    // Same sixteen entries, but as a general Matrix4 that no longer uses the scale-translate
    // shortcuts.
    return new Matrix4(
        this.scaleX, 0, 0, this.translateX,
        0, this.scaleY, 0, this.translateY,
        0, 0, this.scaleZ, this.translateZ,
        0, 0, 0, 1
    );
  }

  /** {@inheritDoc} */
  @Override
  public boolean isIdentity()
  {
    // Exact comparison against 1 and 0; values that are nearly equal do not count as identity.
    return
        this.scaleX == 1 &&
            this.scaleY == 1 &&
            this.scaleZ == 1 &&
            this.translateX == 0 &&
            this.translateY == 0 &&
            this.translateZ == 0;
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateMatrix3x3(
      final double m00,
      final double m01,
      final double m02,
      final double m10,
      final double m11,
      final double m12,
      final double m20,
      final double m21,
      final double m22)
  {
    // this * [M | 0]: each row of M is scaled by its row's factor, and this translation column
    // stays, since M adds no offset.
    return Transform.createAffine(
        this.scaleX * m00,
            this.scaleX * m01,
            this.scaleX * m02,
            this.translateX,
            this.scaleY * m10,
            this.scaleY * m11,
            this.scaleY * m12,
            this.translateY,
            this.scaleZ * m20,
            this.scaleZ * m21,
            this.scaleZ * m22,
            this.translateZ
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateMatrix3x4(
      final double m00,
      final double m01,
      final double m02,
      final double m03,
      final double m10,
      final double m11,
      final double m12,
      final double m13,
      final double m20,
      final double m21,
      final double m22,
      final double m23)
  {
    // this * M: each row of M is scaled, and the new offset is scale * m_i3 + translate_i; with
    // scaleY 3, m13 2 and translateY 1, the result is 7.
    return Transform.createAffine(
        this.scaleX * m00,
        this.scaleX * m01,
        this.scaleX * m02,
        this.scaleX * m03 + this.translateX,
        this.scaleY * m10,
        this.scaleY * m11,
        this.scaleY * m12,
        this.scaleY * m13 + this.translateY,
        this.scaleZ * m20,
        this.scaleZ * m21,
        this.scaleZ * m22,
        this.scaleZ * m23 + this.translateZ
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform concatenateMatrix4x4(
      final double m00,
      final double m01,
      final double m02,
      final double m03,
      final double m10,
      final double m11,
      final double m12,
      final double m13,
      final double m20,
      final double m21,
      final double m22,
      final double m23,
      final double m30,
      final double m31,
      final double m32,
      final double m33)
  {
    // Same product as the Matrix4 overload, taking loose entries; the bottom row of the input is
    // kept.
    return new Matrix4(
        this.scaleX * m00 + this.translateX * m30, this.scaleX * m01 + this.translateX * m31, this.scaleX * m02 + this.translateX * m32, this.scaleX * m03 + this.translateX * m33,
        this.scaleY * m10 + this.translateY * m30, this.scaleY * m11 + this.translateY * m31, this.scaleY * m12 + this.translateY * m32, this.scaleY * m13 + this.translateY * m33,
        this.scaleZ * m20 + this.translateZ * m30, this.scaleZ * m21 + this.translateZ * m31, this.scaleZ * m22 + this.translateZ * m32, this.scaleZ * m23 + this.translateZ * m33,
        m30, m31, m32, m33
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenate(final Transform t)
  {
    // t must not be null here. t.concatenateScaleTranslate(this) forms t * this in t's own
    // specialised way, and the fallback uses the general formulas.
    if (t.isIdentity())
      return this;

    final Transform t1 = t.concatenateScaleTranslate(this);
    if (t1 != null)
    {
      return t1;
    }

    return t.isProjective()
        ? this.preConcatenateMatrix4x4(
        t.getM00(), t.getM01(), t.getM02(), t.getM03(),
        t.getM10(), t.getM11(), t.getM12(), t.getM13(),
        t.getM20(), t.getM21(), t.getM22(), t.getM23(),
        t.getM30(), t.getM31(), t.getM32(), t.getM33())
        : this.preConcatenateMatrix3x4(
        t.getM00(), t.getM01(), t.getM02(), t.getM03(),
        t.getM10(), t.getM11(), t.getM12(), t.getM13(),
        t.getM20(), t.getM21(), t.getM22(), t.getM23());
  }

  /** {@inheritDoc} */
  public Transform concatenateAffine2D(final Affine2D m)
  {
    final double m00 = m.getM00();
    final double m01 = m.getM01();
    final double m02 = m.getM02();
    final double m10 = m.getM10();
    final double m11 = m.getM11();
    final double m12 = m.getM12();

    // Computes the 2D matrix times this in the xy plane. Column 0 of the 2D matrix is scaled by
    // scaleX and column 1 by scaleY. The offset is the 2D matrix applied to (translateX,
    // translateY) plus its own offset, and the z row keeps scaleZ and translateZ.
    return Transform.createAffine(
        this.scaleX * m00, this.scaleY * m01, 0, this.translateX * m00 + this.translateY * m01 + m02,
        this.scaleX * m10, this.scaleY * m11, 0, this.translateX * m10 + this.translateY * m11 + m12,
        0, 0, this.scaleZ, this.translateZ
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateMatrix3x3(
      final double m00,
      final double m01,
      final double m02,
      final double m10,
      final double m11,
      final double m12,
      final double m20,
      final double m21,
      final double m22)
  {
    // M * this: column j of M is scaled by this scale j, and the new translation column is M
    // applied to this translation vector.
    return Transform.createAffine(this.scaleX * m00,
        this.scaleY * m01,
        this.scaleZ * m02,
        this.translateX * m00 + this.translateY * m01 + this.translateZ * m02,
        this.scaleX * m10,
        this.scaleY * m11,
        this.scaleZ * m12,
        this.translateX * m10 + this.translateY * m11 + this.translateZ * m12,
        this.scaleX * m20,
        this.scaleY * m21,
        this.scaleZ * m22,
        this.translateX * m20 + this.translateY * m21 + this.translateZ * m22
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateMatrix3x4(
      final double m00,
      final double m01,
      final double m02,
      final double m03,
      final double m10,
      final double m11,
      final double m12,
      final double m13,
      final double m20,
      final double m21,
      final double m22,
      final double m23)
  {
    // As the 3x3 case, but M's own offset column is added after M is applied to this translation.
    return Transform.createAffine(this.scaleX * m00,
        this.scaleY * m01,
        this.scaleZ * m02,
        this.translateX * m00 + this.translateY * m01 + this.translateZ * m02 + m03,
        this.scaleX * m10,
        this.scaleY * m11,
        this.scaleZ * m12,
        this.translateX * m10 + this.translateY * m11 + this.translateZ * m12 + m13,
        this.scaleX * m20,
        this.scaleY * m21,
        this.scaleZ * m22,
        this.translateX * m20 + this.translateY * m21 + this.translateZ * m22 + m23
    );
  }

  /** {@inheritDoc} */
  @Override
  public Transform preConcatenateMatrix4x4(
      final double m00,
      final double m01,
      final double m02,
      final double m03,
      final double m10,
      final double m11,
      final double m12,
      final double m13,
      final double m20,
      final double m21,
      final double m22,
      final double m23,
      final double m30,
      final double m31,
      final double m32,
      final double m33)
  {
    // With a full 4x4 M the bottom row becomes M's bottom row times this matrix. It need not be 0,
    // 0, 0, 1, so createProjective is used.
    return Transform.createProjective(this.scaleX * m00,
        this.scaleY * m01,
        this.scaleZ * m02,
        this.translateX * m00 + this.translateY * m01 + this.translateZ * m02 + m03,
        this.scaleX * m10,
        this.scaleY * m11,
        this.scaleZ * m12,
        this.translateX * m10 + this.translateY * m11 + this.translateZ * m12 + m13,
        this.scaleX * m20,
        this.scaleY * m21,
        this.scaleZ * m22,
        this.translateX * m20 + this.translateY * m21 + this.translateZ * m22 + m23,
        this.scaleX * m30,
        this.scaleY * m31,
        this.scaleZ * m32,
        this.translateX * m30 + this.translateY * m31 + this.translateZ * m32 + m33
    );
  }

  /** {@inheritDoc} */
  public HomogeneousPoint3 transform(final HomogeneousPoint2 p)
  {
    // The 2D homogeneous point is taken with z = 0, so the new z is translateZ * w, and w passes
    // through.
    final double w = p.getW();

    return new HomogeneousPoint3DImpl(
        this.scaleX * p.getX() + this.translateX * w,
        this.scaleY * p.getY() + this.translateY * w,
        this.translateZ * w,
        w);
  }

  /** {@inheritDoc} */
  @Override
  public HomogeneousPoint3 transformPoint3DHomogeneous(final Point3 p)
  {
    // A plain point has w = 1, so the result is the affine image with w set to 1.0.
    return new HomogeneousPoint3DImpl(
        this.scaleX * p.getX() + this.translateX,
        this.scaleY * p.getY()   + this.translateY,
        this.scaleZ * p.getZ()   + this.translateZ,
        1.0
    );
  }

  /** {@inheritDoc} */
  public Point3D scalePoint2D(final double x, final double y)
  {
    // Treats (x, y) as a point at z = 0: both scale and translation apply, and z comes only from
    // translateZ.
    return new Point3D(
        this.scaleX * x + this.translateX,
        this.scaleY * y + this.translateY,
        this.translateZ);
  }

  /** {@inheritDoc} */
  @Override
  public Point3D transformPoint(final double x, final double y, final double z)
  {
    return new Point3D(this.scaleX * x + this.translateX, this.scaleY * y + this.translateY, this.scaleZ * z + this.translateZ);
  }

  /** {@inheritDoc} */
  public MutableVector3D scalePoint3D(final double x, final double y, final double z)
  {
    // Unlike scalePoint2D, this applies no translation and returns only the scaled components.
    return new MutableVector3D(this.scaleX * x, this.scaleY * y, this.scaleZ * z);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isProjective()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasTranslation()
  {
    // Any nonzero offset counts; the scale factors play no part.
    return this.translateX != 0 || this.translateY != 0 || this.translateZ != 0;
  }

  /** {@inheritDoc} */
  @Override
  public Transform copy()
  {
    // All fields are final, so this instance can stand for its own copy.
    return this;
  }

  /** Check if the matrix is invertible.
   *
   * @return {@code true} if the matrix can be inverted
   */
  public boolean isInvertible()
  {
    // Same condition as a nonzero determinant, tested factor by factor so the check does not
    // depend on the size of their product.
    return this.scaleX != 0 && this.scaleY != 0 && this.scaleZ !=0;
  }

  /** {@inheritDoc} */
  @Override
  public Transform aboutPoint(final double cx, final double cy, final double cz)
  {
    // Keeps the centre fixed before this translation is added: with scaleX 2, cx 5 and translateX
    // 0 the offset is -5, and 5 maps to 10 - 5 = 5.
    return new ScaleTranslateTransform3D(this.scaleX, this.scaleY, this.scaleZ, (cx - this.scaleX * cx + this.translateX), (cy - this.scaleY * cy + this.translateY), (cz - this.scaleZ * cz + this.translateZ));
  }

  /** Decomposes this matrix into a translation and a scaling part.
   *
   * @return the list of parts (empty for the identity), or {@code null} if the matrix is not invertible
   */
  public List<OrderedPair<TransformType, Transform>> decompose()
  {
    // A singular matrix gives null; after that, every scale factor is known to be nonzero.
    if (!this.isInvertible())
      return null;

    // With unit scale, only the translation is left, or nothing at all.
    if (this.scaleX == 1.0 && this.scaleY == 1.0 && this.scaleZ == 1.0)
    {
      // this is a translation matrix
      if (this.translateX == 0 && this.translateY == 0 && this.translateZ == 0)
        // no transforms at all
        return Collections.emptyList();

      // translation only
      return Collections.singletonList(OrderedPair.of(TransformType.Translation, new Translation(this.translateX, this.translateY, this.translateZ)));
    }

    // Zero translation leaves a pure scaling.
    if (this.translateX == 0 && this.translateY == 0 && this.translateZ == 0)
      return Collections.singletonList(OrderedPair.of(TransformType.Scaling, new ScalingTransform(this.scaleX, this.scaleY, this.scaleZ)));

    // translation and scaling
    return Lists.asList(new OrderedPair[]{
        OrderedPair.of(TransformType.Translation, new Translation(this.translateX, this.translateY, this.translateZ)),
        OrderedPair.of(TransformType.Scaling, new ScalingTransform(this.scaleX, this.scaleY, this.scaleZ))});
  }

  /** Creates a {@link ScaleTranslateTransform3D} from the given scale and translation values.
   *
   * @param translateX  the translation component in X-direction
   * @param translateY  the translation component in Y-direction
   * @param translateZ  the translation component in Z-direction
   * @param scaleX      the scaling component in X-direction
   * @param scaleY      the scaling component in Y-direction
   * @param scaleZ      the scaling component in Z-direction
   * @return  a new scale-translate matrix with the given values
   */
  public static ScaleTranslateTransform3D of(final double translateX, final double translateY, final double translateZ, final double scaleX, final double scaleY, final double scaleZ)
  {
    // Stores scale * translate, so the result maps p to scale * (p + translate): with translateX 3
    // and scaleX 2 the stored translateX is 6.
    return new ScaleTranslateTransform3D(
        scaleX,
        scaleY,
        scaleZ,
        scaleX * translateX,
        scaleY * translateY,
        scaleZ * translateZ);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone ()
  {
    // Returns the same instance as copy().
    return this.copy ();
  }
}
