package de.torrino.ac.view.standard;

import de.torrino.ac.database.Layer;
import de.torrino.ac.view.BaseView;
import de.torrino.ac.view.ChangeObserver;
import de.torrino.ac.view.HostListener;
import de.torrino.ac.view.View;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

/**
 * The DXF related Base for views ;-)
 * It implements {@link #resolve} for its subclasses
 * so they don't have to implement it again and again.
 * It implements {@link #onVisibilityChanged} in the same way.
 */
public abstract class ComponentView extends BaseView implements HostListener, PrintPage {

	private final List<ChangeObserver> changeObservers = new LinkedList<>();

	protected View view;


	/**
	 * A null host is allowed; view stays null until setHost is called, and resolve
	 * fails until then.
	 */
	public ComponentView(View host) {
		if (host != null) {
			setHost(host);
		}
	}

	/**
	 * Returns a {@link java.awt.Component} that can be used to render
	 * model data.
	 *
	 * It is in the responsibility of the {@link de.torrino.ac.view.View} implementation
	 * to decide whether the component returned is always the same or vary after calls to
	 * this method.
	 *
	 * @return the component to be displayed
	 */
	public abstract Component createComponent();

	/**
	 * Registers an observer that {@link #fireChanged} tells of changes.
	 */
	public void addChangeObserver(ChangeObserver observer) {
		changeObservers.add(observer);
	}

	/**
	 * Fires the 'changed' event to all registered {@link de.torrino.ac.view.ChangeObserver}s.
	 */
	protected void fireChanged() {
		// Iterates the live list, so an observer must not add or remove observers during the
		// callback.
		for (ChangeObserver l : changeObservers) {
			l.accept(this);
		}
	}

	/**
	 * This implementation asks the host view.
	 *
	 * @param layer the layer which is of interest
	 */
	@Override
	public Layer.LayerAppearance resolve(Layer layer) {
		return view.resolve(layer);
	}

	/**
	 * Observes the host.
	 *
	 * @param host the new host
	 */
	public void setHost(View host) {
        // Detaching from the old host first keeps this view from receiving events from two hosts.
        if (view != null) {
            view.removeListener(this);
        }
        this.view = host;
        // host must not be null here, since the listener is added to it directly.
        view.addListener(this);
	}

	/**
	 * Calls {@link #fireChanged}.
	 *
	 * @param layer the layer that has changed
	 * @param appearance the current appearance
	 */
	@Override
	public void onVisibilityChanged(View host, Layer layer, Layer.LayerAppearance appearance) {
		fireChanged();
	}

	/**
	 * Calls {@link #fireChanged}.
	 *
	 * @param host the new host
	 */
	@Override
	public void onLayersChanged(View host) {
		fireChanged();
	}

	/**
	 * Each call creates a component again; whether it is a new one depends on the subclass.
	 */
	public Component getComponent() {
		return createComponent();
	}
}
