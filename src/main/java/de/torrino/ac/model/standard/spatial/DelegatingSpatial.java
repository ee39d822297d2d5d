/*
 * Joins two objects: reset, hasHit and getBounds go to the BoundedSpatial, while transforms,
 * clips, style, drawing and classification go to the inner Painter. A few members answer locally
 * instead: getScale is always 0, isDelegateClipped is always false and drawText discards its
 * input. withTarget rebinds only the inner painter, so the original and the copy share one
 * BoundedSpatial and therefore one hit state.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import unnamed.Clippable;
import unnamed.Bounds3D;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.RenderStyle;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class DelegatingSpatial implements BoundedSpatial {
    /**
     * Receives every painting and state call.
     */
    private final Painter inner;
    /**
     * Supplies only hit state and bounds; it is never used for drawing.
     */
    private final BoundedSpatial bounded;

    public DelegatingSpatial(Painter inner, BoundedSpatial bounded) {
        this.inner = inner;
        this.bounded = bounded;
    }

    @Override
    public void reset() {
        // Clears state in the bounded object, which is shared with every copy made by withTarget.
        bounded.reset();
    }

    @Override
    public boolean hasHit() {
        return bounded.hasHit();
    }

    @Override
    public Rectangle2D getBounds() {
        return bounded.getBounds();
    }

    @Override
    public void pushTransform(Transform transform) {
        inner.pushTransform(transform);
    }

    @Override
    public void popTransform() {
        inner.popTransform();
    }

    @Override
    public void setStyle(RenderStyle style) {
        inner.setStyle(style);
    }

    @Override
    public void popClip() {
        inner.popClip();
    }

    @Override
    public void pushClip(Clippable clip) {
        inner.pushClip(clip);
    }

    @Override
    public Transform getWorldTransform() {
        return inner.getWorldTransform();
    }

    @Override
    public double getScale() {
        // A fixed value, not taken from the inner painter.
        return 0;
    }

    @Override
    public int getDepth() {
        return inner.getDepth();
    }

    @Override
    public void setReduceFactor(int f) {
        inner.setReduceFactor(f);
    }

    @Override
    public int getLevel() {
        return inner.getLevel();
    }

    @Override
    public boolean isIgnoreClip() {
        return inner.isIgnoreClip();
    }

    @Override
    public void setIgnoreClip(boolean flag) {
        inner.setIgnoreClip(flag);
    }

    @Override
    public void setDelegate(RenderTarget target) {
        inner.setDelegate(target);
    }

    @Override
    public Rectangle2D getClipBounds() {
        return inner.getClipBounds();
    }

    @Override
    public void drawLine(Point3 from, Point3 to, Color color, double minWidth) {
        inner.drawLine(from, to, color, minWidth);
    }

    @Override
    public void drawPoints(PolylineCurve<?> path, Color color, double minWidth) {
        inner.drawPoints(path, color, minWidth);
    }

    @Override
    public void drawEdge(Point3 point, Vector3D direction, boolean ray, Color color, double minWidth) {
        inner.drawEdge(point, direction, ray, color, minWidth);
    }

    @Override
    public void drawShape(TransformedShape<?> shape, Color color, double minWidth) {
        inner.drawShape(shape, color, minWidth);
    }

    @Override
    public void draw(ShapeGeometry m) {
        inner.draw(m);
    }

    @Override
    public Length getMeasure() {
        return inner.getMeasure();
    }

    @Override
    public boolean isDelegateClipped() {
        return false;
    }

    /**
     * Text is discarded; nothing reaches the inner painter or the bounded part.
     */
    @Override
    public void drawText(String text, Transform transform, Bounds3D attributes) {
    }

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attributes, Transform formatToApply) {
        return inner.classify(attributes, formatToApply);
    }

    @Override
    public Transform getDefaultTransform() {
        return inner.getDefaultTransform();
    }

    @Override
    public boolean canDrawText() {
        return inner.canDrawText();
    }

    @Override
    public Painter withTarget(RenderTarget target) {
        // The new inner painter draws to target, and the same bounded instance is passed on, so
        // both objects report the same hasHit and getBounds.
        return new DelegatingSpatial(inner.withTarget(target), bounded);
    }
}
