/*
 * Exposes a viewport object's direction, size and placement. By default it turns itself into a
 * renderable path through Leader2.computeGeometry.
 */
package de.torrino.ac.database;

import unnamed.Bounds3D;
import unnamed.Transform;
import unnamed.Vector3D;

public interface ViewportObject extends GeometryProvider {
    Vector3D getUpwardDir();

    Bounds3D transform(Transform geom);

    boolean isTextAbove();

    double getY();

    double getWidth();

    double getHeight();

    /**
     * Conversion is delegated to Leader2.computeGeometry, passing this object.
     */
    default PolylinePath toRenderable() {
        return Leader2.computeGeometry(this);
    }
}
