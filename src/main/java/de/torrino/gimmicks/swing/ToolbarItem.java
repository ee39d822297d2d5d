package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Interface for actions that can be used on tool bars.
 *
 */
public interface ToolbarItem extends ToolBarComponentProvider, Action
{
  /**
   * Defines a group for this action to behave in.
   *
   * @param group a group
   */
  void setGroup(StateGroup group);

  /**
   * Adds the listener for a defined property name.
   *
   * @param propertyName the name of the property
   * @param listener     the property change listener to be added
   */
  void addNamedListener(String propertyName, 
                        PropertyChangeListener listener);

  /**
   * Activates this state.
   */
  boolean isStateful();

  /**
   * Returns {@code true} if this state is the currently active one.
   * @return {@code true} if this state is active.
   */
  boolean isActive();

  /**
   * Deactivates this state.
   */
  void deactivate();

  /**
   * Returns {@code true} if this state is the default state in its associated
   * group (if any).
   * 
   * @return {@code true} if this state is the default in its associated
   *         group (if any)
   */
  boolean isDefault();

  /**
   * Displays a (context/popup) menu with options for the state.
   * This is called with the component which initiated the context menu request,
   * and the coordinates for the popup within it. 
   * @param parent the component at which the context menu should be placed
   * @param x      the x position for the popup menu
   * @param y      the y position for the popup menu
   */
  void showPopupMenu(Component parent, int x, int y);

  /**
   * Returns {@code true} if a button for this state should show a popup marker.
   * @return {@code true} if a popup marker is shown
   */
  boolean showsPopupMarker();

  /**
   * Refreshes this state.
   */
  void refresh();
}
