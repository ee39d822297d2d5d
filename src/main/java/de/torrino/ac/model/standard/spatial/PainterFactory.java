/*
 * Creates painters for a target, with or without given clip bounds.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

public interface PainterFactory {
    Painter create(RenderTarget target);
    Painter createClipped(RenderTarget target, Rectangle2D clipBounds);
}
