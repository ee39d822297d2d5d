package de.torrino.ac.view.standard.spatial;

/**
 * Source of visibility or reduction change notifications.
 */
public interface SpatialChangeSource
{
	/**
	 * Installs the given listener to listen for visual changes.
	 *
	 * @param listener the listener to install
	 */
	void addListener( final SpatialChangeListener listener );

	/**
	 * Removes the given listener.
	 *
	 * @param listener the listener to remove
	 */
	void removeListener( final SpatialChangeListener listener );
}
