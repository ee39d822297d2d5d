/*
 * Presents a 2D affine transform as a 4x4 homogeneous 3D matrix: x and y go through the 2D
 * transform, z passes through unchanged, and the last row is (0, 0, 0, 1). The 2D translation
 * entries (2D M02 and M12) move to the fourth column (3D M03 and M13), and 3D M02 and M12 are 0.
 * The point, vector and homogeneous methods work directly from the wrapped 2D coefficients instead
 * of multiplying a full 4x4 matrix. Both concatenate methods return this matrix times the
 * argument.
 */
package unnamed;

public final class Affine2DAs3D extends HomographyBase {
  /**
   * Supplies every non-constant matrix entry; set once by the constructor.
   */
  private final Affine2D affine;

  public Affine2DAs3D(Affine2D transform) {
    this.affine = new AffineTransform2(transform);
  }

  @Override
  public double getM00() {
    return affine.getM00();
  }

  @Override
  public double getM01() {
    return affine.getM01();
  }

  @Override
  public double getM02() {
    return 0;
  }

  @Override
  public double getM03() {
    return affine.getM02();
  }

  @Override
  public double getM10() {
    return affine.getM10();
  }

  @Override
  public double getM11() {
    return affine.getM11();
  }

  @Override
  public double getM12() {
    return 0;
  }

  @Override
  public double getM13() {
    return affine.getM12();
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

  @Override
  public MutableVector3D transformVector(MutableVector3D vector) {
    // Directions ignore the translation column, so only the 2x2 linear part acts on x and y, and z
    // is kept as given.
    return new MutableVector3D(affine.getM00() * vector.x + affine.getM01() * vector.y, affine.getM10() * vector.x + affine.getM11() * vector.y, vector.z);
  }

  @Override
  public Point3D transformPoint3DCopy(Point3D point) {
    return new Point3D(affine.getM00() * point.x + affine.getM01() * point.y + affine.getM02(), affine.getM10() * point.x + affine.getM11() * point.y + affine.getM12(), point.z);
  }

  @Override
  public Point3D transformMutablePoint(MutablePoint point) {
    // The mutable point has only x and y, so it is taken to lie in the z = 0 plane and the
    // result's z is 0.
    return new Point3D(getM00() * point.x + getM01() * point.y + getM03(), getM10() * point.x + getM11() * point.y + getM13(), 0.0);
  }

  /**
   * Returns this matrix times the argument, so the argument acts on a point first and this
   * transform second; null yields this matrix alone. Rows 2 and 3 of this matrix are identity
   * rows, so rows 2 and 3 of the product are the argument's own rows, and only rows 0 and 1 are
   * computed.
   */
  @Override
  public Transform concatenate(Transform transform) {
    if (transform == null) {
      return new CachedMatrix(this);
    }
    // a, b are the first column of the 2D matrix, c, d the second, and e, f its translation.
    final double a = affine.getM00();
    final double b = affine.getM10();
    final double c = affine.getM01();
    final double d = affine.getM11();
    final double e = affine.getM02();
    final double f = affine.getM12();
    // A perspective argument may have any bottom row (kd, kh, kl, kp), so e and f multiply it in
    // every column.
    if (transform.isPerspective()) {
      final double ka = transform.getM00();
      final double kb = transform.getM10();
      final double kc = transform.getM20();
      final double kd = transform.getM30();
      final double ke = transform.getM01();
      final double kf = transform.getM11();
      final double kg = transform.getM21();
      final double kh = transform.getM31();
      final double ki = transform.getM02();
      final double kj = transform.getM12();
      final double kk = transform.getM22();
      final double kl = transform.getM32();
      final double km = transform.getM03();
      final double kn = transform.getM13();
      final double ko = transform.getM23();
      final double kp = transform.getM33();
      return new CachedMatrix(a * ka + c * kb + e * kd, a * ke + c * kf + e * kh, a * ki + c * kj + e * kl, a * km + c * kn + e * kp, b * ka + d * kb + f * kd, b * ke + d * kf + f * kh, b * ki + d * kj + f * kl, b * km + d * kn + f * kp, kc, kg, kk, ko, kd, kh, kl, kp);
    } else {
      // the last row of a non-perspective transform is (0, 0, 0, 1)
      final double ka = transform.getM00();
      final double kb = transform.getM10();
      final double kc = transform.getM20();
      final double ke = transform.getM01();
      final double kf = transform.getM11();
      final double kg = transform.getM21();
      final double ki = transform.getM02();
      final double kj = transform.getM12();
      final double kk = transform.getM22();
      final double km = transform.getM03();
      final double kn = transform.getM13();
      final double ko = transform.getM23();
      // Only the last column picks up e and f; e.g. this translating x by 5 and an argument
      // translating x by 2 give M03 = 1 * 2 + 0 + 5 = 7.
      return new CachedMatrix(a * ka + c * kb, a * ke + c * kf, a * ki + c * kj, a * km + c * kn + e, b * ka + d * kb, b * ke + d * kf, b * ki + d * kj, b * km + d * kn + f, kc, kg, kk, ko, 0, 0, 0, 1);
    }
  }

  @Override
  public void transformHomogeneousInPlace(MutableHomogeneousPoint4D point) {
    // The translation is scaled by w so that w = 0 directions do not move; z and w stay as they
    // are because those rows of the matrix are identity rows.
    final double x = affine.getM00() * point.x + affine.getM01() * point.y + affine.getM02() * point.w;
    final double y = affine.getM10() * point.x + affine.getM11() * point.y + affine.getM12() * point.w;
    point.x = x;
    point.y = y;
  }

  /**
   * Same product as the Transform overload, but always with the full perspective formula; null
   * yields this transform's own 4x4 matrix.
   */
  @Override
  public Matrix4 concatenate(Matrix4 matrix) {
    final double a = affine.getM00();
    final double b = affine.getM10();
    final double c = affine.getM01();
    final double d = affine.getM11();
    final double e = affine.getM02();
    final double f = affine.getM12();
    if (matrix != null) {
      final double ka = matrix.getM00();
      final double kb = matrix.getM10();
      final double kc = matrix.getM20();
      final double kd = matrix.getM30();
      final double ke = matrix.getM01();
      final double kf = matrix.getM11();
      final double kg = matrix.getM21();
      final double kh = matrix.getM31();
      final double ki = matrix.getM02();
      final double kj = matrix.getM12();
      final double kk = matrix.getM22();
      final double kl = matrix.getM32();
      final double km = matrix.getM03();
      final double kn = matrix.getM13();
      final double ko = matrix.getM23();
      final double kp = matrix.getM33();
      return new Matrix4(a * ka + c * kb + e * kd, a * ke + c * kf + e * kh, a * ki + c * kj + e * kl, a * km + c * kn + e * kp, b * ka + d * kb + f * kd, b * ke + d * kf + f * kh, b * ki + d * kj + f * kl, b * km + d * kn + f * kp, kc, kg, kk, ko, kd, kh, kl, kp);
    } else {
      return new Matrix4(a, c, 0, e, b, d, 0, f, 0, 0, 1, 0, 0, 0, 0, 1);
    }
  }

  @Override
  public double[] toArray() {
    // Row-major: each group of four values is one row, matching the getM.. accessors.
    return new double[]{affine.getM00(), affine.getM01(), 0.0, affine.getM02(), affine.getM10(), affine.getM11(), 0.0, affine.getM12(), 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0};
  }

  @Override
  public void transformVectorInPlace(MutableVector3D vector) {
    // Both results are computed before either field is written, because the y formula still needs
    // the original x; the point version below relies on the same order.
    final double x = affine.getM00() * vector.x + affine.getM01() * vector.y;
    final double y = affine.getM10() * vector.x + affine.getM11() * vector.y;
    vector.x = x;
    vector.y = y;
  }

  @Override
  public void transformPoint3DInPlace(Point3D point) {
    final double x = affine.getM00() * point.x + affine.getM01() * point.y + affine.getM02();
    final double y = affine.getM10() * point.x + affine.getM11() * point.y + affine.getM12();
    point.x = x;
    point.y = y;
  }

  @Override
  public boolean isPerspective() {
    return false;
  }

  @Override
  public boolean hasTranslation() {
    return affine.hasTranslation();
  }

  @Override
  public double getDeterminant() {
    // Apart from the translation column, the z and w rows and columns are identity, so the 4x4
    // determinant equals that of the 2x2 linear part.
    return affine.getDeterminant();
  }

  @Override
  public Transform invert() {
    // A null 2D inverse is passed on as null instead of being wrapped.
    final Affine2D inverse = this.affine.invert();
    return inverse == null ? null : new Affine2DAs3D(inverse);
  }

  @Override
  public boolean isIdentity() {
    return affine.isIdentity();
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public String toString() {
    return "{{" + getM00() + "," + getM01() + ",0," + getM03() + "},{" + getM10() + "," + getM11() + ",0," + getM13() + "},{0,0,1,0},{0,0,0,1}}";
  }
}
