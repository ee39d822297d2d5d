package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.Geometries;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Tolerance;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Render target which draws nothing and only locates areas against an axis aligned rectangle.
 *
 */
public class RectangleRegion implements RenderTarget {

  /**
   * A Tolerance with value 1.
   */
  public static final Tolerance unitScale = new Tolerance(1., true);

  /** The rectangle locations are checked against. */
  protected final Rectangle2D bounds;


  /**
   * Constructor.
   *
   * @param bounds rectangle to check against
   */
  public RectangleRegion(final Rectangle2D bounds) {
    this.bounds = bounds;
  }


  @Override
  public Transform getDefaultTransform() { return Transform.IDENTITY; }

  @Override
  public Length getMeasure() { return null; }

  @Override
  public void drawLine(final Point3 start, final Point3 end, final Color col, final double flags) {
    /* Nothing to do */
  }

  @Override
  public void drawPoints(final PolylineCurve<?> shape, final Color col, final double mode) {
    /* Nothing to do */
  }

  @Override
  public void drawEdge(final Point3 p, final Vector3D v,
                       final boolean fromStart, final Color col, final double flags) {
    /* Nothing to do */
  }

  @Override
  public void drawShape(final TransformedShape<?> str, final Color col, final double dim) {
    /* Nothing to do */
  }

  @Override
  public void draw(final ShapeGeometry geo) {
    /* Nothing to do */
  }

  @Override
  public boolean canDrawText() {
    // Text is never drawn here.
    return false;
  }

  @Override
  public void drawText(final String name, final Transform frame, final Bounds3D values) {
    /* Nothing to do */
  }

  @Override
  public Shapes.VisibilityResult classify(final Bounds3D loc, final Transform frame) {
    // Only a valid location is tested; an invalid one always reports OUTSIDE.
    if (loc.isValid()) {
      // The location is moved into world coordinates first, because the bounds rectangle is given
      // in that space.
      final Bounds3D locationInWC = Geometries.transform(frame, loc);
      final Point3 s = locationInWC.getMin();
      final Point3 e = locationInWC.getMax();
      // Width and height come from max minus min, so a location spanning (1,2) to (4,6) is tested
      // as the rectangle x=1, y=2, w=3, h=4.
      if (bounds.intersects(s.getX(), s.getY(),
          e.getX() - s.getX(), e.getY() - s.getY())) {

        // Full containment gives UNCLIPPED; touching the bounds without being contained gives
        // CLIPPED.
        return bounds.contains(s.getX(), s.getY(),
            e.getX() - s.getX(), e.getY() - s.getY())
            ? Shapes.UNCLIPPED
            : Shapes.CLIPPED;
      }
    }
    return Shapes.CLIPPED_AWAY;
  }

}
