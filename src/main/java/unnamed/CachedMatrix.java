/*
 * Wraps a Transform and forwards every entry read, point transformation and multiplication to it.
 * The determinant and inverse are computed on first request and kept, and the transpose is built
 * lazily as a view over the same delegate; these three lazy getters are synchronized on this
 * instance. Affinity, orthogonality and the hash code are read once at construction. Public
 * constructors pass their matrix through copy() first, while the package-private one wraps the
 * given instance directly.
 */
package unnamed;

/**
 * A matrix which wraps another {@link Transform} and caches its determinant,
 * inverse, and transposed matrix.<br>
 * Access to the cached values is synchronized.
 */
public final class CachedMatrix extends AbstractMatrix {
  /**
   * The target of every forwarded call. It is not copied when the package-private constructor is
   * used.
   */
  private final Transform delegate;

  /**
   * A separate flag is needed because 0 is a legitimate determinant and so cannot mark "not yet
   * computed".
   */
  private boolean valueComputed;
  private double cachedDeterminant;
  /**
   * Stays null until first requested, and stays null for a matrix whose determinant is 0.
   */
  private Transform cachedInverse;
  private Transform cachedTranspose;

  /**
   * Read from the delegate once in the constructor and returned from then on without asking it
   * again.
   */
  private final boolean affine;
  private final boolean orthogonal;

  /**
   * Taken once in the constructor; hashCode returns this value without consulting the delegate
   * again.
   */
  private final int cachedHash;

  public CachedMatrix() {
    // Wraps a copy of IDENTITY via the copying constructor.
    this(IDENTITY);
  }

  public CachedMatrix(final Transform matrix) {
    // Passes matrix.copy() rather than matrix itself, unlike the package-private constructor,
    // which keeps the given instance.
    this(matrix.copy(), false);
  }

  /**
   * Create a new cached matrix based on an existing Transform instance.
   *
   * @param matrix any Transform instance, won't be copied
   * @param unambiguous flag only used to differentiate between the public constructor and the package private
   */
  CachedMatrix(final Transform matrix, @SuppressWarnings("UnusedParameters") final boolean unambiguous) {
    delegate = matrix;
    affine = matrix.isAffine();
    orthogonal = matrix.isOrthogonal();
    cachedHash = delegate.hashCode();
  }

  public CachedMatrix(
      final double a00, final double a01, final double a02, final double a03,
      final double a10, final double a11, final double a12, final double a13,
      final double a20, final double a21, final double a22, final double a23,
      final double a30, final double a31, final double a32, final double a33) {
    // The freshly built Matrix4 still goes through the copying constructor.
    this(new Matrix4(a00, a01, a02, a03, a10, a11, a12, a13, a20, a21, a22, a23, a30, a31, a32, a33));
  }

  @Override
  public double getM00() {
    // Entry reads are never cached; each goes straight to the delegate.
    return delegate.getM00();
  }

  @Override
  public double getM01() {
    return delegate.getM01();
  }

  @Override
  public double getM02() {
    return delegate.getM02();
  }

  @Override
  public double getM03() {
    return delegate.getM03();
  }

  @Override
  public double getM10() {
    return delegate.getM10();
  }

  @Override
  public double getM11() {
    return delegate.getM11();
  }

  @Override
  public double getM12() {
    return delegate.getM12();
  }

  @Override
  public double getM13() {
    return delegate.getM13();
  }

  @Override
  public double getM20() {
    return delegate.getM20();
  }

  @Override
  public double getM21() {
    return delegate.getM21();
  }

  @Override
  public double getM22() {
    return delegate.getM22();
  }

  @Override
  public double getM23() {
    return delegate.getM23();
  }

  @Override
  public double getM30() {
    return delegate.getM30();
  }

  @Override
  public double getM31() {
    return delegate.getM31();
  }

  @Override
  public double getM32() {
    return delegate.getM32();
  }

  @Override
  public double getM33() {
    return delegate.getM33();
  }

  @Override
  public Vector3D transformVector3D(final Vector3D p) {
    // Transformations are forwarded as well; only the determinant, inverse and transpose are
    // cached.
    return delegate.transformVector3D(p);
  }

  @Override
  public Point3D transformPoint3DCopy(final Point3D r) {
    return delegate.transformPoint3DCopy(r);
  }

  @Override
  public Vector3D transformVector2D(final Vector2 p) {
    return delegate.transformVector2D(p);
  }

  @Override
  public Point3D transformMutablePoint(final MutablePoint r) {
    return delegate.transformMutablePoint(r);
  }

  @Override
  public MutableVector3D transformVectorCopy(final MutableVector3D p) {
    return delegate.transformVectorCopy(p);
  }

  @Override
  public MutableHomogeneousPoint4D transformHomogeneous(final MutableHomogeneousPoint4D c) {
    return delegate.transformHomogeneous(c);
  }

  @Override
  public HomogeneousPoint3 transformPoint3DHomogeneous(final Point3 s) {
    return delegate.transformPoint3DHomogeneous(s);
  }

  @Override
  public HomogeneousPoint3 transformHomogeneousPoint(final HomogeneousPoint3 m) {
    return delegate.transformHomogeneousPoint(m);
  }

  @Override
  public void transformPoint3DInPlace(final Point3D m) {
    delegate.transformPoint3DInPlace(m);
  }

  @Override
  public Matrix4 multiplyMatrix4(final Matrix4 b) {
    return delegate.multiplyMatrix4(b);
  }

  @Override
  public Transform multiply(final Transform b) {
    return delegate.multiply(b);
  }

  @Override
  public double[] toArray() {
    return delegate.toArray();
  }

  @Override
  public void transformVectorInPlace(final MutableVector3D p) {
    delegate.transformVectorInPlace(p);
  }

  @Override
  public void transformHomogeneousInPlace(final MutableHomogeneousPoint4D c) {
    delegate.transformHomogeneousInPlace(c);
  }

  @Override
  public synchronized double getDeterminant() {
    // Also reached from getInverse, which already holds this lock, so the determinant is computed
    // at most once.
    if (!valueComputed) {
      cachedDeterminant = delegate.getDeterminant();
      valueComputed = true;
    }
    return cachedDeterminant;
  }

  @Override
  public synchronized Transform getInverse() {
    // The inverse is requested only for a non-zero determinant; a singular matrix returns null on
    // every call, each time just re-reading the cached determinant.
    if (cachedInverse == null && getDeterminant() != 0.) {
      cachedInverse = delegate.getInverse();
    }
    return cachedInverse;
  }

  @Override
  public synchronized Transform getTranspose() {
    if (cachedTranspose == null) {
      // The transpose holds no entries of its own: each getter reads the delegate with row and
      // column swapped, so getM01 returns the delegate's m10.
      cachedTranspose = new AbstractMatrix() {
        @Override
        public double getM00() {
          return delegate.getM00();
        }

        @Override
        public double getM01() {
          return delegate.getM10();
        }

        @Override
        public double getM02() {
          return delegate.getM20();
        }

        @Override
        public double getM03() {
          return delegate.getM30();
        }

        @Override
        public double getM10() {
          return delegate.getM01();
        }

        @Override
        public double getM11() {
          return delegate.getM11();
        }

        @Override
        public double getM12() {
          return delegate.getM21();
        }

        @Override
        public double getM13() {
          return delegate.getM31();
        }

        @Override
        public double getM20() {
          return delegate.getM02();
        }

        @Override
        public double getM21() {
          return delegate.getM12();
        }

        @Override
        public double getM22() {
          return delegate.getM22();
        }

        @Override
        public double getM23() {
          return delegate.getM32();
        }

        @Override
        public double getM30() {
          return delegate.getM03();
        }

        @Override
        public double getM31() {
          return delegate.getM13();
        }

        @Override
        public double getM32() {
          return delegate.getM23();
        }

        @Override
        public double getM33() {
          return delegate.getM33();
        }

        @Override
        public Transform getTranspose() {
          // Transposing the transpose returns the owning CachedMatrix, so the round trip creates
          // no new object.
          return CachedMatrix.this;
        }

        @Override
        protected Object clone() {
          // Cloning the view returns the view itself.
          return this;
        }
      };
    }
    return cachedTranspose;
  }

  @Override
  public boolean isAffine() {
    return affine;
  }

  @Override
  public boolean isOrthogonal() {
    return orthogonal;
  }

  @Override
  public int hashCode() {
    return cachedHash;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;

    // After the identity check, the comparison is left to Transform.matrixEquals, with the
    // delegate rather than this wrapper as the first argument.
    return Transform.matrixEquals(delegate, o);
  }

  @Override
  public String toString() {
    return delegate.toString();
  }

  @Override
  public boolean isIdentity() {
    return delegate.isIdentity();
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
