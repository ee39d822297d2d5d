package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;

import unnamed.Transform;

/**
 * Visits what a renderer has drawn: first the world transform it drew with, then the graphics it
 * drew onto.
 */
public interface ItemVisitor {

    /**
     * Visits the world transform of the renderer.
     *
     * @return the visitor for the graphics drawn with that transform
     */
    ItemVisitor visit(Transform worldTransform);

    /**
     * Visits the graphics of the renderer.
     *
     * @param outlineOnly whether the renderer only strokes outlines
     */
    void visit(Graphics2D graphics, boolean outlineOnly);
}
