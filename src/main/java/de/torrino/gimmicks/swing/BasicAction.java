package de.torrino.gimmicks.swing;

import javax.swing.AbstractAction;

/**
 * A plain action with a name, which can be copied.
 */
public abstract class BasicAction extends AbstractAction
{
  /**
   * Fixed, so serialized instances stay readable while the fields do not change.
   */
  private static final long serialVersionUID = 1L;

  protected BasicAction(final String name)
  {
    super(name);
  }
}
