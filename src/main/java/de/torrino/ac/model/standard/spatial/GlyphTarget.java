/*
 * Receives glyph geometry as lines, polyline curves, boxes, transformed paths and nested glyph
 * shapes, each with a color and line weight. TextShape feeds an OutlineCollector through this
 * interface to gather its glyph bounds.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Bounds3D;
import unnamed.Vector3D;

/**
 * Target for drawing glyph geometry.
 */
public interface GlyphTarget {
    void drawLine(Point3 min, Point3 max, Transform m, Color color, double lineWeight);
    void drawShape(PolylineCurve<?> path, Transform m, Color color, double lineWeight);
    void drawBox(Point3 origin, Vector3D size, boolean filled, Color color, double lineWeight);
    void drawPath(TransformedShape<?> shape, Color color, double lineWeight);
    void drawGlyphs(ShapeGeometry shape, Transform transform);

    boolean containsBounds(Transform transform, Bounds3D bounds);
}
