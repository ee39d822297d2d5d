package de.torrino.gimmicks.swing;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * An item which adds its own components to a tool bar.
 */
public interface ToolBarAddable
{
  /**
   * Add the components of this item at the end of the tool bar.
   *
   * @param toolBar tool bar
   * @return the components added
   */
  JComponent[] addToToolBar(JToolBar toolBar);

  /**
   * Insert the components of this item into the tool bar.
   *
   * @param toolBar tool bar
   * @param index   position of the first component
   * @return the components inserted
   */
  JComponent[] insertIntoToolBar(JToolBar toolBar, int index);
}
