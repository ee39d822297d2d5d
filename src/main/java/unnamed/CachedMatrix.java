package unnamed;

/**
 * A matrix which wraps another {@link Transform} and caches its determinant,
 * inverse, and transposed matrix.<br>
 * Access to the cached values is synchronized.
 */
public final class CachedMatrix extends AbstractMatrix {
  private final Transform delegate;

  /**
   * Only the determinant has a flag, because 0 is a valid determinant and cannot mark "not
   * computed".
   */
  private boolean valueComputed;
  private double cachedDeterminant;
  private Transform cachedInverse;
  private Transform cachedTranspose;

  private final boolean affine;
  private final boolean orthogonal;

  /**
   * Computed once, which assumes the delegate is not changed afterwards.
   */
  private final int cachedHash;

  public CachedMatrix() {
    this(IDENTITY);
  }

  public CachedMatrix(final Transform matrix) {
    // The copy keeps later changes to the argument from altering this matrix and its caches.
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
    this(new Matrix4(a00, a01, a02, a03, a10, a11, a12, a13, a20, a21, a22, a23, a30, a31, a32, a33));
  }

  @Override
  public double getM00() {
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
  public Vector3D transformPoint(final Vector3D p) {
    return delegate.transformPoint(p);
  }

  @Override
  public Line3D transformLine(final Line3D r) {
    return delegate.transformLine(r);
  }

  @Override
  public Vector3D transformPoint2(final Vector2 p) {
    return delegate.transformPoint2(p);
  }

  @Override
  public Line3D transformBox(final Box2D r) {
    return delegate.transformBox(r);
  }

  @Override
  public Path3D transformPath(final Path3D p) {
    return delegate.transformPath(p);
  }

  @Override
  public Curve3D transformCurve(final Curve3D c) {
    return delegate.transformCurve(c);
  }

  @Override
  public Curve3D transformSurface(final Surface2D s) {
    return delegate.transformSurface(s);
  }

  @Override
  public Mesh transformMesh(final Mesh m) {
    return delegate.transformMesh(m);
  }

  @Override
  public void applyMesh(final Mesh m) {
    delegate.applyMesh(m);
  }

  @Override
  public Matrix4 multiplyMatrix4(final Matrix4 b) {
    // Results are not cached; only determinant, inverse and transpose are.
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
  public void applyPath(final Path3D p) {
    delegate.applyPath(p);
  }

  @Override
  public void applyCurve(final Curve3D c) {
    delegate.applyCurve(c);
  }

  @Override
  public synchronized double getDeterminant() {
    if (!valueComputed) {
      cachedDeterminant = delegate.getDeterminant();
      valueComputed = true;
    }
    return cachedDeterminant;
  }

  @Override
  public synchronized Transform getInverse() {
    // A singular matrix yields null here and is retried on each call, since the null cache looks
    // unfilled.
    if (cachedInverse == null && getDeterminant() != 0.) {
      cachedInverse = delegate.getInverse();
    }
    return cachedInverse;
  }

  @Override
  public synchronized Transform getTranspose() {
    if (cachedTranspose == null) {
      // A live view swapping row and column indices of the delegate rather than a copied matrix.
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
          // Transposing the transpose gives back this matrix instead of a new view.
          return CachedMatrix.this;
        }

        @Override
        protected Object clone() {
          // The view has no state of its own, so the same instance serves as its clone.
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

    // Equality is by matrix values, so a CachedMatrix can equal a plain matrix holding the same
    // entries.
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
