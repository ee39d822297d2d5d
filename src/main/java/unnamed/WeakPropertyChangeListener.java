package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * The {@code WeakPropertyChangeListener} is a wrapper for {@link PropertyChangeListener}s that holds them
 * only weakly, so a wrapped listener can be garbage collected while this wrapper is still registered.
 * Events are forwarded to the wrapped listener as long as it is reachable.
 */
public class WeakPropertyChangeListener implements PropertyChangeListener {
    
    /**
     * Set to null once the listener has been collected, so after that the wrapper only ever finds
     * null.
     */
    private WeakReference<PropertyChangeListener> listenerRef;
    
    public WeakPropertyChangeListener(PropertyChangeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
    
    /**
     * Events that arrive after the wrapped listener has been collected are dropped without error;
     * the wrapper itself stays registered.
     */
    public void propertyChange(PropertyChangeEvent evt) {                
        PropertyChangeListener l = this.getListener();
        if (l != null) {
            l.propertyChange(evt);
        }
    }
    
    private PropertyChangeListener getListener() {
        // get the listener itself
        // if the listener has been GC'd it is null
        PropertyChangeListener listener = listenerRef != null ? listenerRef.get() : null;
        
        // Once this branch runs, the wrapper never forwards events again.
        if (listener == null) {
            // the listener is gone, so the reference is not needed anymore
            listenerRef = null;
        }
        // return the found listener
        return listener;
    }

}
