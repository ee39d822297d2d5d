package de.torrino.ac.model.standard;

import unnamed.Bounds3D;
import unnamed.Transform;

/**
 * Receiver for named attribute sets together with their transformation.
 *
 */
public interface ModelWriter {
    /**
     * Write an attribute set.
     *
     * @param name             the name
     * @param destinationSpace the transformation to the destination space
     * @param set              the attributes
     */
    void drawText(String name, Transform destinationSpace, Bounds3D set);
}
