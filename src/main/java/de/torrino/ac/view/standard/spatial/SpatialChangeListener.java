/*
 * Callback for listeners told whether the spatial view drew reduced.
 */
package de.torrino.ac.view.standard.spatial;

public interface SpatialChangeListener
{
	void onVisibilityChanged( boolean visible );
}
