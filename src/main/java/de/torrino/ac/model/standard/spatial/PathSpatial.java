/*
 * Search hit that keeps the transform, a copy of the element path, the text object and the context
 * filter of the spatial it was collected from. The stored transform, passed through the text
 * object's identityTransform, drives painting, measuring and the rotation, and transform folds
 * further transforms into it. paint and measure work on the shape the text object gives for a
 * span, doing nothing or returning empty bounds when there is none.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.Searchable;

import java.awt.Color;
import java.awt.Shape;
import java.util.Stack;
import java.util.function.Predicate;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.MutableVector3D;
import unnamed.Shapes;
import unnamed.Quaternion;
import unnamed.Transform;
import unnamed.TransformedShape;

/**
 * Represent a path with bounds as a spatial.
 */
public class PathSpatial implements SpatialSearchable {

  private static final SpatialElement[] EMPTY = new SpatialElement[0];

  private Transform transform;
  private final SpatialElement[] path;
  private final TextObject shape;
  private final Predicate<ModelContext> filter;

  /**
   * Create a part spatial
   *
   * @param transform the transform for this spatial
   * @param path      the path
   * @param shape     the shape of this spatial
   * @param filter    the filter for this path
   */
  public PathSpatial(Transform transform, Stack<SpatialElement> path, TextObject shape, Predicate<ModelContext> filter) {
    super();
    this.transform = transform;
    // The stack is copied into an array, so later pushes and pops by the collector do not change
    // this path.
    this.path = path.toArray(EMPTY);
    this.shape = shape;
    this.filter = filter;
  }

  @Override
  public String getText() {
    return shape.getText();
  }

  @Override
  public boolean matches(ModelContext context) {
    return filter.test(context);
  }

  @Override
  public void paint(Painter image, Searchable.Span span, Color fill, Color stroke) {
    Shape s = shape.shapeOf(span);
    if (s != null) {
      image.pushTransform(shape.identityTransform(transform));
      try {
        // The span shape is filled twice, once for each TransformedShape flag, before the text
        // object paints the range with the stroke color; the pushed transform is popped in
        // finally.
        image.drawShape(new TransformedShape<>(s, false), fill, Double.NEGATIVE_INFINITY);
        image.drawShape(new TransformedShape<>(s, true), fill, Double.NEGATIVE_INFINITY);
        shape.paintRange(image, span, stroke);
      } finally {
        image.popTransform();
      }
    }
  }

  @Override
  public Bounds3D measure(Painter image, Searchable.Span span) {
    Shape s = shape.shapeOf(span);
    if (s != null) {
      Transform transform = currentTransform();
      // Bounds are computed only when the painter does not classify the span as clipped away,
      // otherwise EMPTY is returned; the result is the 2D bounds of the shape under the painter's
      // default transform concatenated with the current one.
      if (image.classify(new Bounds3DBuilder(s.getBounds2D()), transform) != Shapes.CLIPPED_AWAY) {
        Shape s2 = Shapes.pathOf(s, image.getDefaultTransform().concat(transform));
        return new Bounds3DBuilder(s2.getBounds2D());
      }
    }
    return Bounds3D.EMPTY;
  }

  public Transform currentTransform() {
    return shape.identityTransform(transform);
  }

  @Override
  public Quaternion getRotation() {
    MutableVector3D xAxis = xAxisVector();
    MutableVector3D origin = originVector();
    // originVector is the image of the Z axis, so crossing it with the X axis gives the Y axis,
    // and the three vectors form the columns of a rotation matrix.
    MutableVector3D yAxis = origin.cross(xAxis);
    yAxis.normalize();
    // Each component's magnitude comes from the matrix diagonal, and max(0, ...) keeps rounding
    // from feeding sqrt a negative value. With identity axes: 1+1+1+1 = 4, so wq = 1 and the other
    // three are 0.
    double wq = 0.5 * Math.sqrt(Math.max(0, 1 + xAxis.x + yAxis.y + origin.z));
    double xq = 0.5 * Math.sqrt(Math.max(0, 1 + xAxis.x - yAxis.y - origin.z));
    double yq = 0.5 * Math.sqrt(Math.max(0, 1 - xAxis.x + yAxis.y - origin.z));
    double zq = 0.5 * Math.sqrt(Math.max(0, 1 - xAxis.x - yAxis.y + origin.z));
    // Signs of x, y and z come from the off-diagonal differences, while w stays non-negative.
    xq = copySign(xq, origin.y - yAxis.z);
    yq = copySign(yq, xAxis.z - origin.x);
    zq = copySign(zq, yAxis.x - xAxis.y);
    return new Quaternion(xq, yq, zq, wq);
  }

  public MutableVector3D originVector() {
    MutableVector3D t = new MutableVector3D(0, 0, 1);
    currentTransform().transformVector(t);
    t.normalize();
    return t;
  }

  public MutableVector3D xAxisVector() {
    MutableVector3D t = new MutableVector3D(1, 0, 0);
    currentTransform().transformVector(t);
    t.normalize();
    return t;
  }

  @Override
  public void transform(Transform ff) {
    // Each call replaces the stored transform with ff.concat of it, so repeated calls accumulate.
    this.transform = ff.concat(this.transform);
  }

  public static double copySign(double magnitude, double sign) {
    // The sign bit of sign is found by masking with the bits of -0.0, so -0.0 counts as negative;
    // that bit is then set or cleared on magnitude. Example: copySign(0.5, -2) gives -0.5.
    final boolean flip = (Double.doubleToLongBits(sign) & Double.doubleToLongBits(-0D)) != 0;
    long m = Double.doubleToRawLongBits(magnitude);
    return Double.longBitsToDouble(flip ? (m | Long.MIN_VALUE) : (m & Long.MAX_VALUE));
  }
}
