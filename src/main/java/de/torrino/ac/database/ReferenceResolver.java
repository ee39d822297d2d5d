package de.torrino.ac.database;

import java.util.ArrayList;

import de.torrino.cad.Drawing;

/**
 * Resolves the references an object holds to other objects, once all objects of a drawing are
 * known.
 */
public interface ReferenceResolver {
    /** Resolves the references of the object behind the handle. */
    void resolve(Handle object);

    /**
     * Hands every object of the drawing to the resolver. The objects are taken from a copy of the
     * drawing's handle set, so the resolver may add objects.
     */
    static void resolveAll(Drawing drawing, ReferenceResolver resolver) {
        // Iterating a copy avoids ConcurrentModificationException when the resolver adds objects;
        // objects it adds are not resolved in this pass.
        for (Handle handle : new ArrayList<>(drawing.getObjectSet())) {
            resolver.resolve(handle);
        }
    }
}
