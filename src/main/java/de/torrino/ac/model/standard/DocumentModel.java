package de.torrino.ac.model.standard;

import de.torrino.ac.model.standard.spatial.SpatialElement;

import java.awt.Color;
import java.awt.image.BufferedImage;

import unnamed.Bounds3D;
import unnamed.Transform;

/**
 * A named, ordered view of a document model that can supply its drawing, view, paper, icon and
 * spatial structure.
 */
public interface DocumentModel {
    /**
     * Get the name
     *
     * @return the name
     */
    String getName();

    /**
     * Get the model
     *
     * @return the model
     */
    de.torrino.drawing.model.DocumentModel getModel();

    Bounds3D getDrawing();

    boolean isVisible();

    /**
     * Get the view
     *
     * @param initial the initial transformation
     * @return the view
     */
    Bounds3D getView(Transform initial);

    Bounds3D getPaper();

    int getOrder();

    BufferedImage renderIcon(int size, Color background);

    /**
     * Distinguishes the kinds of spaces a document model can represent.
     */
    enum Kind {
        Model, Paper, Layout, VPort, View, Other
    }

    Kind getKind();

    SpatialElement getSpatial();
}
