/*
 * A printable piece of a page: it draws itself through a renderer and a listener, and reports its
 * geometry, bounds and scale.
 */
package de.torrino.ac.view.standard.print;

import java.awt.geom.Rectangle2D;

import unnamed.Renderer;
import unnamed.Transform;
import unnamed.WriteListener;

public interface PrintItem {
    void render(Renderer renderer, WriteListener listener);
    
    Transform getGeometry();

    Rectangle2D getBounds();
    double getScale();
    void setScale(double scale);
}
