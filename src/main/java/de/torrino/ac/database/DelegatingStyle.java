package de.torrino.ac.database;

import java.beans.PropertyChangeSupport;

/**
 * A layer that passes every call on to another layer; subclasses override what they show
 * differently.
 */
public class DelegatingStyle implements Layer {
    /**
     * Every call goes to this layer, including setVisibility and the change support, so changes
     * and listeners act on the wrapped layer.
     */
    private final Layer delegate;

    /** Creates a layer that answers like the given one. */
    public DelegatingStyle(Layer delegate) {
        // Not checked for null; a null delegate fails on the first call.
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public LayerAppearance getVisibility() {
        return delegate.getVisibility();
    }

    @Override
    public LayerAppearance getInitialVisibility() {
        return delegate.getInitialVisibility();
    }

    @Override
    public void setVisibility(LayerAppearance appearance) {
        delegate.setVisibility(appearance);
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return delegate.getChangeSupport();
    }

    @Override
    public AciColor getPropertyMap() {
        return delegate.getPropertyMap();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }
}
