package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import unnamed.Sink3D;
import unnamed.Transform;

/**
 * Geometry that draws itself into a sink, like an entity's {@code drawWith}.
 */
@FunctionalInterface
public interface LayerStyle
{
    /** Draws the geometry into the sink with the given transform. */
    void draw(Sink3D sink, Transform transform, CompletionMode mode, boolean ignoreInvisible);
}
