package de.torrino.gimmicks.swing;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Supplies the components a tool bar shows for an item. The row variant takes an extra integer
 * argument.
 */
public interface ToolBarComponentProvider
{
  /**
   * Returns the tool bar components for this button.
   *
   * @param toolbar the tool bar to which the components would get added
   * @return the components
   */
  JComponent[] getToolBarComponents(JToolBar toolbar);

  /**
   * Returns the tool bar components for this button.
   *
   * @param toolbar the tool bar to which the components would get added
   * @param row     additional integer argument
   * @return the components
   */
  JComponent[] getToolBarComponentsForRow(JToolBar toolbar, int row);
}
