/*
 * Hit-test view over a rectangle: a RectangleHitTester for the bounds is given to the factory, and
 * the painter it returns receives every transform, clip, style and drawing call. reset, hasHit and
 * getBounds go to the tester, and everything else goes to the painter. withTarget makes a copy
 * with a fresh tester over the same bounds and a painter taken from this painter's withTarget.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.Clippable;
import unnamed.RenderStyle;
import unnamed.Shapes;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class ViewSpatial implements BoundedSpatial {

  private final Painter painter;
  /**
   * Holds the hit state read by hasHit and cleared by reset; each instance has its own.
   */
  private RectangleHitTester hitTester;

  public ViewSpatial(Rectangle2D bounds, PainterFactory wrapped) {
    super();
    this.hitTester = new RectangleHitTester(bounds);
    // The painter is created by the factory with the tester as its argument.
    this.painter = wrapped.create(hitTester);
  }

  private ViewSpatial(ViewSpatial wrapped, RenderTarget target) {
    super();
    // The copy has its own tester over the same rectangle, so reset and hasHit on the copy never
    // touch the original's hit state.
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
  public void pushTransform(Transform ff) {
    painter.pushTransform(ff);
  }

  @Override
  public void popTransform() {
    painter.popTransform();
  }

  @Override
  public void pushClip(Clippable clipArea) {
    painter.pushClip(clipArea);
  }

  @Override
  public void popClip() {
    painter.popClip();
  }

  @Override
  public void setStyle(RenderStyle style) {
    painter.setStyle(style);
  }

  @Override
  public Transform getWorldTransform() {
    return painter.getWorldTransform();
  }

  @Override
  public double getScale() {
    // Always reports a scale of 0 instead of asking the painter.
    return 0;
  }

  @Override
  public void drawLine(Point3 a, Point3 b, Color c, double w) {
    painter.drawLine(a, b, c, w);
  }

  @Override
  public void drawPoints(PolylineCurve<?> path, Color c, double w) {
    painter.drawPoints(path, c, w);
  }

  @Override
  public void drawEdge(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
    painter.drawEdge(at, direction, skew, color, strokeWidth);
  }

  @Override
  public void drawShape(TransformedShape<?> shape, Color color, double strokeWidth) {
    painter.drawShape(shape, color, strokeWidth);
  }

  @Override
  public void draw(ShapeGeometry o) {
    painter.draw(o);
  }

  /**
   * Text is never drawn to a hit test.
   */
  @Override
  public boolean canDrawText() {
    return false;
  }

  /**
   * Text is dropped, matching canDrawText.
   */
  @Override
  public void drawText(String what, Transform ff, Bounds3D ap) {
    // ignore for the time being
  }

  @Override
  public Shapes.VisibilityResult classify(Bounds3D attributeSet, Transform ff) {
    return painter.classify(attributeSet, ff);
  }

  @Override
  public int getDepth() {
    return painter.getDepth();
  }

  @Override
  public void setReduceFactor(int dl) {
    painter.setReduceFactor(dl);
  }

  @Override
  public int getLevel() {
    return painter.getLevel();
  }

  @Override
  public boolean isIgnoreClip() {
    return painter.isIgnoreClip();
  }

  @Override
  public void setIgnoreClip(boolean flag) {
    painter.setIgnoreClip(flag);
  }

  @Override
  public void setDelegate(RenderTarget target) {
    painter.setDelegate(target);
  }

  @Override
  public Rectangle2D getClipBounds() {
    return painter.getClipBounds();
  }

  @Override
  public Transform getDefaultTransform() {
    return painter.getDefaultTransform();
  }

  @Override
  public Length getMeasure() {
    // No length measure is kept; callers get null, as with PointCollector.
    return null;
  }

  @Override
  public ViewSpatial withTarget(RenderTarget target) {
    // The target is applied through the private copy constructor.
    return new ViewSpatial(this, target);
  }
}
