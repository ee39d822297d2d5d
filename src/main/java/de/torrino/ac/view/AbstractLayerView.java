package de.torrino.ac.view;

import de.torrino.ac.database.Layer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.LinkedList;

import unnamed.Lists;

/**
 * Abstract class that handles {@link Layer} association management.
 *
 */
public abstract class AbstractLayerView implements View, PropertyChangeListener {

    /**
     * Kept free of duplicates by addListener, so each listener receives every event once.
     */
    private final Collection<HostListener> listeners = Lists.synchronizedCollection(new LinkedList<HostListener>());

    /**
     * Removes this view as change listener from the old layers, adds it to the new ones
     * and informs all listeners that the layers have changed.
     *
     * @param oldLayers old layers to unbind, may be {@code null}
     * @param newLayers new layers to bind, may be {@code null}
     */
    protected void rebindLayers(Iterable<Layer> oldLayers,
                                Iterable<Layer> newLayers) {
        // Old layers are unbound before new ones are bound, so a layer present in both ends up
        // with one registration, not two.
        if (oldLayers != null) {
            for (Layer layer : oldLayers) {
                final PropertyChangeSupport changeSupport = layer.getChangeSupport();
                // A layer without change support is skipped; it will never report visibility
                // changes to this view.
                if (changeSupport != null) {
                    changeSupport.removePropertyChangeListener(this);
                }
            }
        }
        if (newLayers != null) {
            for (Layer layer : newLayers) {
                final PropertyChangeSupport changeSupport = layer.getChangeSupport();
                if (changeSupport != null) {
                    changeSupport.addPropertyChangeListener(this);
                }
            }
        }
        // Runs once per call, even when both arguments are null.
        for (HostListener listener : listeners) {
            listener.onLayersChanged(this);
        }
    }

    /**
     * Listens for changes of a {@link Layer}.
     *
     * @param event change event
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Only visibility changes are handled; every other layer property event is ignored.
        if ("AC.LAYER.visibility".equals(event.getPropertyName())) {
            // The source is cast to Layer, so this listener must only be registered on layer
            // change supports.
            final Layer layer = (Layer) event.getSource();
            // Listeners are told first, then the onVisibilityApplied hook runs.
            fireVisibilityChanged(layer, layer.getVisibility());
            final String layerKey = layer.getName();
            onVisibilityApplied(layer, layerKey, layer.getVisibility());
        }
    }

    /**
     * Notify listeners about a modified {@link Layer}.
     *
     * @param layer      the modified layer
     * @param visibility the new/current state of the layer
     */
    protected synchronized void fireVisibilityChanged(final Layer layer, final Layer.LayerAppearance visibility) {
        for (HostListener listener : listeners) {
            listener.onVisibilityChanged(this, layer, visibility);
        }
    }

    @Override
    public void addListener(final HostListener listener) {
        // A listener added twice is still notified only once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(final HostListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Layer.LayerAppearance resolve(final Layer entity) {
        return entity.getVisibility();
    }

    /**
     * Applies the visibility to the layer.
     *
     * @param entity        the layer instance
     * @param key           the layer name key
     * @param newVisibility the new visibility state
     */
    protected void applyVisibility(Layer entity, String key, Layer.LayerAppearance newVisibility) {
        entity.setVisibility(newVisibility);
    }

    /**
     * Called when the visibility property of a layer has changed.
     * Does nothing by default.
     *
     * @param entity             layer instance
     * @param key                layer name key
     * @param newVisibilityState new visibility state
     */
    protected void onVisibilityApplied(Layer entity, String key, Layer.LayerAppearance newVisibilityState) {
    }
}
