package de.torrino.ac.view.standard.spatial;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Listeners are called in the order they were added. Duplicates are kept, and null is ignored.
 */
public class ListenerSupport implements SpatialChangeSource
{
	private final Collection<SpatialChangeListener> listeners = new LinkedList<SpatialChangeListener>();

	/**
	 * Installs the given listener to listen for visual changes.
	 *
	 * @param listener the listener to install
	 */
	@Override
	public void addListener( final SpatialChangeListener listener )
	{
		if ( listener != null )
		{
			listeners.add( listener );
		}
	}

	/**
	 * Removes the given listener.
	 *
	 * @param listener the listener to remove
	 */
	@Override
	public void removeListener( final SpatialChangeListener listener )
	{
		if ( listener != null )
		{
			listeners.remove( listener );
		}
	}

	/**
	 * Fires a reduce mode change event.
	 *
	 * @param reduced the reduce state
	 */
	public void fireVisibilityChanged( boolean reduced )
	{
		// Adding or removing listeners from inside a callback makes the LinkedList iterator throw
		// ConcurrentModificationException.
		for ( SpatialChangeListener listener : listeners )
		{
			listener.onVisibilityChanged( reduced );
		}
	}
}
