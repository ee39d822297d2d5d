package de.torrino.ac.database;

/**
 * Decides how a layer appears (on or off, thawed or frozen) in a display context.
 */
public interface StyleResolver {

    /**
     * Returns the appearance of the layer in this context.
     *
     * @param layer the layer
     * @return its appearance
     */
    Layer.LayerAppearance resolve(Layer layer);

    /**
     * Returns the resolver this one is based on; the end of a chain returns itself.
     *
     * @return the base resolver
     */
    StyleResolver getBase();
}
