/*
 * Represents an immutable axis-aligned 2D scaling that maps (x, y) to (x * scaleX, y * scaleY),
 * with no shear and no translation. Point and vector methods multiply coordinates by the two
 * factors, either into new objects or in place on mutable ones. The concat and preConcat families
 * build products with other transforms: the generic overloads first ask the other transform for a
 * specialised result and otherwise fall back to default code. The typed overloads multiply rows
 * (concat) or columns (preConcat) by the factors directly. Both factors are final, so sharing or
 * returning this instance is harmless.
 */
package unnamed;

import de.torrino.util.Iterables;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

/** Scale transform (1st order) using double-based values.
 *
 * <pre>
 * ⎧  x * scaleX  ⎫
 * ⎩  y * scaleY  ⎭
 * </pre>
 *
 * @see ScalingTransform
 */
public class ScaleTransform2D extends Transform2D
{
  /** Set of supported scale types. */
  public static final Iterables<TransformType> SCALING_SET = Iterables.single(TransformType.Scaling);


  /**
   * The diagonal entries of the matrix; every other linear entry and both translation entries are
   * zero, and the getM methods report exactly that.
   */
  private final double scaleX;
  private final double scaleY;


  /** Create a scaling transform with the given factors */
  public ScaleTransform2D(final double scaleX, final double scaleY)
  {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  /** Create a uniform scaling transform of the given value */
  public ScaleTransform2D(final double scale)
  {
    this(scale, scale);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D toScaleTransform()
  {
    return this;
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
    return 0.0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM02()
  {
    return 0.0;
  }

  /** {@inheritDoc} */
  @Override
  public double getM10()
  {
    return 0.0;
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
    return 0.0;
  }

  /** {@inheritDoc} */
  @Override
  public Vector2 transform(final Vector2 v)
  {
    return new Vector2Impl(this.scaleX * v.getX(), this.scaleY * v.getY());
  }

  /** {@inheritDoc} */
  @Override
  public PlanePoint transform(final PlanePoint p)
  {
    return new PlanePointImpl(p.getX() * this.scaleX, p.getY() * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public MutableVector2 scaledCopyPoint(final MutableVector2 dir)
  {
    // A new vector is built from dir and only that one is scaled, so the caller's dir keeps its
    // values.
    MutableVector2 copy = new MutableVector2(dir);
    this.scalePoint(copy);

    return copy;
  }

  /** {@inheritDoc} */
  @Override
  public void scalePoint(final MutableVector2 dir)
  {
    dir.x *= this.scaleX;
    dir.y *= this.scaleY;
  }

  /** {@inheritDoc} */
  @Override
  public void transformInPlace(final MutablePoint p)
  {
    p.x *= this.scaleX;
    p.y *= this.scaleY;
  }

  /** {@inheritDoc} */
  @Override
  public MutablePoint scalePoint2D(final double x, final double y)
  {
    return new MutablePoint(x * this.scaleX, y * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public HomogeneousPoint2 transform(final HomogeneousPoint2 p)
  {
    // W is carried through unchanged because this matrix has no translation for w to weight.
    return new Point3DWithW(p.getX() * this.scaleX, p.getY() * this.scaleY, p.getW());
  }

  @Override
  public AffineTransform2 multiply(final AffineTransform2 m)
  {
    // A null m is treated as the identity, so the result is this scaling as a full affine matrix.
    if (m == null)
      return new AffineTransform2(this.scaleX, 0, 0, 0, this.scaleY, 0);

    // Computes this * m: each row of m is multiplied by the factor of its row, so translations are
    // scaled as well; with scaleX 2 and m02 3, the new m02 is 6.
    return new AffineTransform2(
        m.getM00() * this.scaleX,
        m.getM01() * this.scaleX,
        m.getM02() * this.scaleX,
        m.getM10() * this.scaleY,
        m.getM11() * this.scaleY,
        m.getM12() * this.scaleY
    );
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final Affine2D fb)
  {
    // Identity or null leaves the product unchanged. Otherwise fb.preConcat(this) gives fb a
    // chance to return a specialised type; null means it has none, and the generic default is
    // used.
    if (fb == null || fb.isIdentity())
      return this;

    final Affine2D result = fb.preConcat(this);
    if (result != null)
      return result;

    return this.defaultConcat(fb);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final double m00, final double m01, final double m10, final double m11)
  {
    // Row scaling again, as in multiply, with no translation, so the result stays a plain 2x2
    // matrix.
    return new AffineMatrix(m00 * this.scaleX, m01 * this.scaleX, m10 * this.scaleY, m11 * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final double m00, final double m01, final double m02, final double m10, final double m11, final double m12)
  {
    // A zero translation lets the cheaper 2x2 result be used instead of a full affine matrix.
    if (m02 == 0.0 && m12 == 0.0)
      return this.concat(m00, m01, m10, m11);

    return new AffineTransform2(
        m00 * this.scaleX,
        m01 * this.scaleX,
        m02 * this.scaleX,
        m10 * this.scaleY,
        m11 * this.scaleY,
        m12 * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcatenate(final Affine2D fb)
  {
    // Unlike concat, there is no null check here, so fb must not be null.
    if (fb.isIdentity())
      return this;

    Affine2D result = fb.concat(this);
    if (result != null)
      return result;
    else
      return this.defaultPreConcat(fb);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final double m00, final double m01, final double m10, final double m11)
  {
    // Computes m * this: each column of m is scaled, column 0 by scaleX and column 1 by scaleY.
    return new AffineMatrix(
        m00 * this.scaleX,
        m01 * this.scaleY,
        m10 * this.scaleX,
        m11 * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final double m00, final double m01, final double m02, final double m10, final double m11, final double m12)
  {
    if (m02 == 0.0 && m12 == 0.0)
      return this.preConcat(m00, m01, m10, m11);

    // Under m * this the translation column of m is not touched, because this scaling adds no
    // offset.
    return new AffineTransform2(
        m00 * this.scaleX,
        m01 * this.scaleY,
        m02,
        m10 * this.scaleX,
        m11 * this.scaleY,
        m12);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final Translation2D t)
  {
    return Affine2D.createTranslateScale(t.getTx(), t.getTy(), this.scaleX, this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final Translation2D t)
  {
    return Affine2D.createScaleTranslate(this.scaleX, this.scaleY, t.getTx(), t.getTy());
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final ScaleTransform2D t)
  {
    // Two diagonal matrices commute, so concat and preConcat give the same factors; for example 2
    // and 3 give 6.
    return Affine2D.createScaling(this.scaleX * t.scaleX, this.scaleY * t.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final ScaleTransform2D t)
  {
    return Affine2D.createScaling(t.scaleX * this.scaleX, t.scaleY * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final ScaleTranslation2D m)
  {
    // this * m scales m's diagonal and its translation alike: with scaleX 2, m00 3 and translateX
    // 4, the result is 6 and 8.
    return Affine2D.createScaleTranslate(
        this.scaleX * m.getM00(),
        this.scaleY * m.getM11(),
        this.scaleX * m.getTranslateX(),
        this.scaleY * m.getTranslateY());
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final ScaleTranslation2D m)
  {
    // m * this scales only the diagonal; m's translation is applied after the scaling and stays as
    // it is.
    return Affine2D.createScaleTranslate(
        m.getM00() * this.scaleX,
        m.getM11() * this.scaleY,
        m.getTranslateX(),
        m.getTranslateY());
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D concat(final AffineMatrix m)
  {
    return this.concat(m.getM00(), m.getM01(), m.getM10(), m.getM11());
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D preConcat(final AffineMatrix m)
  {
    return this.preConcat(m.getM00(), m.getM01(), m.getM10(), m.getM11());
  }

  /** {@inheritDoc} */
  @Override
  public double getDeterminant()
  {
    return this.scaleX * this.scaleY;
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D getInverse()
  {
    // The inverse scales by the reciprocal of each factor, for example 4 becomes 0.25.
    return new ScaleTransform2D(1d/this.scaleX, 1d/this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isProjective()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isIdentity()
  {
    // Exact comparison, so a factor such as 1.0000001 is not treated as identity.
    return this.scaleX == 1.0 && this.scaleY == 1.0;
  }

  /** {@inheritDoc} */
  @Override
  public AffineTransform toAffineTransform()
  {
    return AffineTransform.getScaleInstance(this.scaleX, this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public Transform toTransform3D()
  {
    // Z is scaled by 1, so the 3D form leaves z unchanged.
    return new ScalingTransform(this.scaleX, this.scaleY, 1);
  }

  /** {@inheritDoc} */
  @Override
  public Affine2D translateAbout(final double x, final double y)
  {
    // The offset x - x*scaleX keeps (x, y) fixed: with scaleX 2 and x 5 the offset is -5, and 5
    // maps to 2*5 - 5 = 5.
    return new AffineTransform2(
        this.scaleX,    0,
        x - x * this.scaleX,
        0, this.scaleY,
        y - y * this.scaleY);
  }

  /** {@inheritDoc} */
  @Override
  public List<OrderedPair<TransformType, Affine2D>> decompose()
  {
    // A zero determinant (either factor 0) gives null instead of a list; an identity gives an
    // empty list; any other case yields this single scaling step.
    if (this.getDeterminant() == 0)
      return null;

    if (!this.isIdentity())
      return Collections.singletonList(OrderedPair.of(TransformType.Scaling, this));

    return Collections.emptyList();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone ()
  {
    // toScaleTransform returns this, so clone hands back the same immutable instance.
    return this.toScaleTransform ();
  }
}
