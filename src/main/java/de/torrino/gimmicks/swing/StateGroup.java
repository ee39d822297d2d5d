package de.torrino.gimmicks.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Group of state actions. At most one state
 * in a state group is active.
 *
 */
public class StateGroup implements PropertyChangeListener
{
  /**
   * All states in this group.
   */
  private final List<ToolbarItem> states = new LinkedList<>();
  /**
   * The active state in the group.
   * One of {@link #states} or {@code null}.
   */
  private ToolbarItem activeState;
  
  /**
   * Set once any added state is a default. A group with a default state may have no active state
   * at all.
   */
  private boolean hasDefaultState = false;
  
  private boolean updating;

  /**
   * Adds a new state to this group.
   * @param state the new state.
   */
  public void addState(ToolbarItem state)
  {
    // The listener is registered before any activation below, so later ACTIVATION and ENABLE
    // events reach the group.
    state.setGroup(this);
    this.states.add(state);
    state.addPropertyChangeListener(this);
    // The first non-default state added to a group with no active state becomes the active one.
    if (!state.isDefault() && (this.activeState == null))
    {
      state.isStateful();
      activeState = state;
    }
    else if (state.isActive())
    {
      setActiveState(state);
    }
    // This is updated after the checks above, so setActiveState within this call still sees the
    // previous value.
    hasDefaultState |= state.isDefault();
  }
  
  void setActiveState(ToolbarItem state)
  {
    if (activeState != state)
    {
      // Null is accepted only when the group has a default state. Any other state must already be
      // registered.
      if (!states.contains(state) && ((state != null) || !hasDefaultState))
      {
        throw new RuntimeException("Trying to activate unregistered state");
      }
      // The previous state is deactivated before the switch, so at most one state stays active.
      if (activeState != null)
      {
        activeState.deactivate();
      }
      activeState = state;
    }
  }

  /**
   * Returns a constant list of states in this group, for examination purposes.
   * @return a list of all registered states in this group.
   */
  public List<ToolbarItem> getStates()
  {
    // This is a read-only view, so it reflects states added later.
    return Collections.unmodifiableList(states);
  }

  /**
   * Returns the active state in this group.
   * If no state is active, {@code null} is returned.
   * @return the active state in this group or {@code null}
   */
  public ToolbarItem getActiveState()
  {
    return activeState;
  }

  /**
   * Returns {@code true} if the given registered state is enabled.
   *
   * @param state a state in this group.
   * @return {@code true} if this state is enabled.
   * @throws RuntimeException if the state is not part of this group
   */
  boolean isStateEnabled(AbstractActivatableAction state)
  {
    if (states.contains(state))
    {
      return state.isEnabled();
    }
    throw new RuntimeException("Trying to access unregistered state");
  }
  
  // a default state may always be disabled, others only if another enabled state exists
  boolean canDisable(AbstractActivatableAction action, boolean isDefault)
  {
    if (isDefault)
    {
      return true;
    }
    return findOtherEnabledState(action) != null;
  }
  
  /**
   * Returns the first enabled state in insertion order other than action, compared by identity, or
   * null if there is none.
   */
  protected ToolbarItem findOtherEnabledState(AbstractActivatableAction action)
  {
    for (ToolbarItem other : states)
    {
      if ((other != action) && other.isEnabled())
      {
        return other;
      }
    }
    return null;
  }

  /**
   * Listener method for the {@code "ACTIVATION"} and
   * {@code "ENABLE"} properties.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (updating)
    {
      return;
    }
    
    // Events must come from an AbstractActivatableAction, or this cast fails.
    AbstractActivatableAction action = (AbstractActivatableAction) evt.getSource();
    if ("ACTIVATION".equals(evt.getPropertyName()))
    {
      boolean newValue = (Boolean)evt.getNewValue();
      if (newValue)
      {
        setActiveState(action);
      }
      else
      {
        // Without a default state, a deactivated state stays recorded as active.
        if (hasDefaultState && (action == activeState))
        {
          setActiveState(null);
        }
      }
    }
    else if ("ENABLE".equals(evt.getPropertyName()))
    {
      boolean newValue = (Boolean)evt.getNewValue();
      // Groups with a default state tolerate a disabled active state. In other groups the first
      // other enabled state is looked up instead.
      if (!newValue && (activeState == action) && !hasDefaultState)
      {
        ToolbarItem other = findOtherEnabledState(action);
        if (other != null)
        {
          other.isStateful();
        }
      }
    }
  }
}
