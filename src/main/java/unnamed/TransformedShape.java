package unnamed;

import java.awt.Shape;

/**
 * Combines a shape with an optional transformation and a flag that indicates whether or not the
 * result of the transformation may be cached.
 */
public class TransformedShape<T extends Shape> {
  private final T shape;
  private final Transform transform;
  private final boolean filled;
  /**
   * Computed lazily on first getCache() call and kept for the life of this instance; never
   * cleared, since shape and transform are final.
   */
  private Bounds3D cache;

  /** Creates a new instance with default settings */
  public TransformedShape(T shape) {
    this(shape, Transform.IDENTITY);
  }

  /** Creates a new instance with default transform */
  public TransformedShape(T shape, boolean filled) {
    this(shape, Transform.IDENTITY, filled);
  }

  /** Creates a new instance that is filled */
  public TransformedShape(T shape, Transform transform) {
    this(shape, transform, true);
  }

  /** Creates a new instance */
  public TransformedShape(T shape, Transform transform, boolean filled) {
    this.shape = shape;
    // A null transform is replaced by Transform.IDENTITY, so getTransform() never returns null.
    this.transform = transform != null ? transform : Transform.IDENTITY;
    this.filled = filled;
  }

  /** Returns the underlying shape */
  public T getShape() {
    return shape;
  }

  /** Returns the transformation to apply on the underlying shape */
  public Transform getTransform() {
    return transform;
  }

  /** Returns value indicating whether the transformed shape attributes may be cached. */
  public boolean isFilled() {
    return filled;
  }

  /** Returns the transformed shape attributes cache */
  public synchronized Bounds3D getCache() {
    // Synchronized so that concurrent callers compute and store the attributes only once.
    if (cache == null) {
      // Computed here whatever the filled flag says; the flag is only reported through
      // isFilled().
      cache = Shapes.clipOf(transform, shape);
    }
    return cache;
  }

  /** Returns a new instance with the given transform. */
  public TransformedShape<T> withTransform(Transform transform) {
    // The given transform is applied to the current one; shape and filled flag carry over, and
    // the new instance starts with an empty cache.
    return new TransformedShape<>(shape, transform.apply(this.transform), filled);
  }

  /** Applies the transformation on the shape and creates a new path instance. */
  public PathBuilder toPath() {
    return createPath(shape, transform);
  }

  public static PathBuilder createPath(Shape shape, Transform transform) {
    return Shapes.createPath(shape, transform);
  }

  /** Returns the shape as a path */
  @SuppressWarnings("unchecked")
  public TransformedShape<PathBuilder> asPath() {
    PathBuilder path = Shapes.asPath(shape);
    // When the shape already is its own builder, this instance is reused so its cache survives;
    // the double cast only changes the generic type.
    if (path == shape) {
      return (TransformedShape<PathBuilder>) (TransformedShape) this;
    }
    return withShape(path);
  }

  /** Returns a new instance with the given shape. */
  public <S extends Shape> TransformedShape<S> withShape(S shape) {
    return new TransformedShape<>(shape, transform, filled);
  }

  /** Returns an instance with the given fill flag */
  public TransformedShape<T> withFilled(boolean filled) {
    // Returns the same instance when the flag is unchanged, which keeps any cache already
    // computed.
    if (filled == this.filled) {
      return this;
    }
    return new TransformedShape<>(shape, transform, filled);
  }
}
