/*
 * Property change support whose events are dropped while a nesting counter is above zero.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.atomic.AtomicInteger;

public class SuspendablePropertyChangeSupport extends PropertyChangeSupport {
  private final AtomicInteger disableCount = new AtomicInteger(0);

  public SuspendablePropertyChangeSupport(Object sourceBean) {
    super(sourceBean);
  }

  /**
   * Calls nest: each disable has to be matched by one reenable before events fire again.
   */
  public synchronized void disable() {
    disableCount.incrementAndGet();
  }

  public synchronized void reenable() {
    // Throws when reenable calls outnumber disable calls.
    if (disableCount.decrementAndGet() < 0) {
      throw new RuntimeException("reenabled() called more often than disable()!");
    }
  }

  public final synchronized boolean isEnabled() {
    return disableCount.get() == 0;
  }

  @Override
  public void firePropertyChange(PropertyChangeEvent evt) {
    // Events fired while disabled are discarded, not queued for later delivery.
    if (isEnabled()) super.firePropertyChange(evt);
  }
}
