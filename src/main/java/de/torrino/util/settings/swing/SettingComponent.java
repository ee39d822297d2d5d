package de.torrino.util.settings.swing;

import javax.swing.JComponent;

/**
 * Abstraction of a component that has a Swing component and an associated
 * locale-sensitive label, tooltip etc. It is also capable of storing and
 * configuring preferences
 *
 */

public interface SettingComponent
{
  /**
   * a label to be placed in front of the actual component on the left.
   * This may return {@code null} in case no label is needed.
   *
   * @return a component
   */
  JComponent getLabel();

  /**
   * a label to display as a titled border. Only relevant if
   * {@link #getLabel} returns {@code null} as well.
   *
   * @return a title
   */
  String getBorderTitle();

  /**
   * a tooltip for the component.
   *
   * @return a tooltip.
   */
  String getTooltip();

  /**
   * The actual component that has to be placed.
   *
   * @return the component
   */
  JComponent getComponent();

  /**
   * Applies values from the component to the underlying preference.
   */
  void apply();

  /**
   * Releases what this component holds, e.g. registered listeners.
   */
  void dispose();
}
