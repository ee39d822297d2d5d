/*
 * Extends the searchable contract with four operations: painting a span in a foreground and a
 * background color, measuring a span's bounds with a painter, reporting a rotation, and applying a
 * transformation.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import de.torrino.ac.model.standard.ExtendedSearchable;
import de.torrino.ac.model.standard.Searchable.Span;

import unnamed.Bounds3D;
import unnamed.Quaternion;
import unnamed.Transform;

/**
 * Searchable element which can be painted, measured and transformed.
 */
public interface SpatialSearchable extends ExtendedSearchable {
    void paint(Painter painter, Span range, Color foreground, Color background);

    Bounds3D measure(Painter painter, Span range);

    Quaternion getRotation();

    void transform(Transform transform);
}
