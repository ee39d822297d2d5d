package de.torrino.drawing.model;

import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;

/**
 * A basic style that delegates layer visibility to another resolver.
 */
public class WrappedStyle extends BasicStyle {
    private StyleResolver delegate;

    public WrappedStyle(StyleResolver delegate) {
        this.delegate = delegate;
    }

    @Override
    public Layer.LayerAppearance resolve(Layer layer) {
        // Layer visibility comes from delegate; everything else keeps BasicStyle's black defaults.
        return delegate.resolve(layer);
    }
}
