/*
 * A RenderTarget with a transform stack, a clip stack, style and level settings, and withTarget
 * for obtaining a painter derived from this one but bound to another target; pushes are paired
 * with pops, as SpatialGroup does in finally blocks.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

import unnamed.Clippable;
import unnamed.RenderStyle;
import unnamed.Transform;

public interface Painter extends RenderTarget {
	void pushTransform(Transform t);
	void popTransform();

    void setStyle(RenderStyle style);
    void pushClip(Clippable clip);
    void popClip();

    Transform getWorldTransform();
    int getDepth();
    void setReduceFactor(int f);
    int getLevel();

    boolean isIgnoreClip();

    void setIgnoreClip(boolean flag);
    void setDelegate(RenderTarget delegate);

    Rectangle2D getClipBounds();
    double getScale();

    Painter withTarget(RenderTarget target);
}
