package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import unnamed.AttributeSet;
import unnamed.Clippable;
import unnamed.Shapes;
import unnamed.Path2;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Drawing calls go to a painter built around a rectangle hit tester, so drawing through this
 * spatial tests hits against the bounds.
 */
public class ViewSpatial implements BoundedSpatial {

  private final Painter painter;
  private RectangleHitTester hitTester;

  public ViewSpatial(Rectangle2D bounds, SpatialFactory2 wrapped) {
    super();
    this.hitTester = new RectangleHitTester(bounds);
    this.painter = wrapped.create(hitTester);
  }

  /**
   * The copy gets a new hit tester over the same bounds, so the hit state is not shared with the
   * original.
   */
  private ViewSpatial(ViewSpatial wrapped, RenderTarget target) {
    super();
    this.hitTester = new RectangleHitTester(wrapped.hitTester.getBounds());
    this.painter = wrapped.painter.withTarget(target);
  }

  @Override
  public void reset() {
    hitTester.reset();
  }

  @Override
  public boolean hasHit() {
    return hitTester.isHit();
  }

  @Override
  public Rectangle2D getBounds() {
    return hitTester.getBounds();
  }

  @Override
  public void setTransform(Transform ff) {
    painter.setTransform(ff);
  }

  @Override
  public void restore() {
    painter.restore();
  }

  @Override
  public void clip(Clippable clipArea) {
    painter.clip(clipArea);
  }

  @Override
  public void save() {
    painter.save();
  }

  @Override
  public Transform getTransform() {
    return painter.getTransform();
  }

  /**
   * Always 0.
   */
  @Override
  public double getScale() {
    return 0;
  }

  @Override
  public void drawLine(Point3 a, Point3 b, Color c, double w) {
    painter.drawLine(a, b, c, w);
  }

  @Override
  public void drawPath(Path2<?> path, Color c, double w) {
    painter.drawPath(path, c, w);
  }

  @Override
  public void drawMarker(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
    painter.drawMarker(at, direction, skew, color, strokeWidth);
  }

  @Override
  public void drawShape(TransformedShape<?> shape, Color color, double strokeWidth) {
    painter.drawShape(shape, color, strokeWidth);
  }

  @Override
  public void drawObject(ShapedItem o) {
    painter.drawObject(o);
  }

  /**
   * Always reports non-empty, so callers never skip drawing to it.
   */
  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void annotate(String what, Transform ff, AttributeSet ap) {
    // ignore for the time being
  }

  @Override
  public Shapes.VisibilityResult checkVisibility(AttributeSet attributeSet, Transform ff) {
    return painter.checkVisibility(attributeSet, ff);
  }

  @Override
  public int getDepth() {
    return painter.getDepth();
  }

  @Override
  public void setLevel(int dl) {
    painter.setLevel(dl);
  }

  @Override
  public int getLevel() {
    return painter.getLevel();
  }

  @Override
  public boolean isClipped() {
    return painter.isClipped();
  }

  @Override
  public void setClipped(boolean flag) {
    painter.setClipped(flag);
  }

  @Override
  public void setTarget(RenderTarget target) {
    painter.setTarget(target);
  }

  @Override
  public Rectangle2D getClipBounds() {
    return painter.getClipBounds();
  }

  @Override
  public Transform getBaseTransform() {
    return painter.getBaseTransform();
  }

  /**
   * No length is available here; callers get null.
   */
  @Override
  public Length getLength() {
    return null;
  }

  /**
   * The result draws to the given target but keeps its own hit state.
   */
  @Override
  public ViewSpatial withTarget(RenderTarget target) {
    return new ViewSpatial(this, target);
  }
}
