/*
 * Adds an indeterminate state to a check box through a custom toggle model: setState(null) marks
 * the model indeterminate, while a Boolean sets the selection and restores the normal icons. Icons
 * for all three states are kept in fields and reapplied by setIcons.
 */
package de.torrino.gimmicks.swing;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * A checkbox with a third state: undefined.
 */
public class TriStateCheckBox extends JCheckBox
{
  private Icon indeterminateIcon;
  private Icon unselectedIcon;
  private Icon selectedIcon;

  public TriStateCheckBox()
  {
    this(null, null, false);
  }

  public TriStateCheckBox(String text, Icon icon, boolean isSelected)
  {
    super();
    // The custom model must be in place before the initial selection is set on it and before init
    // runs.
    setModel(new TriStateModel());
    model.setSelected(isSelected);
    init(text, icon);
  }

  public void setState(Boolean state)
  {
    if (state == null)
    {
      ((TriStateModel)getModel()).setIndeterminate(true);
      // Icons switch only when an indeterminate icon was given; otherwise the current icons stay.
      if (indeterminateIcon != null)
      {
        setSelectedIcon(indeterminateIcon);
        setIcon(indeterminateIcon);
      }
    }
    else
    {
      setIcon(unselectedIcon);
      setSelectedIcon(selectedIcon);
      setSelected(state);
    }
  }

  public void setIcons(Icon unselected, Icon selected, Icon indeterminate)
  {
    this.unselectedIcon = unselected;
    this.selectedIcon = selected;
    this.indeterminateIcon = indeterminate;
    // Reapplies the current state so newly given icons show at once.
    setState(isIndeterminate() ? null : isSelected());
  }

  public boolean isIndeterminate()
  {
    return ((TriStateModel)getModel()).isIndeterminate();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
  }

  private static class TriStateModel
    extends JToggleButton.ToggleButtonModel
  {
    private boolean indeterminate;

    public void setIndeterminate(boolean newValue)
    {
      if (indeterminate != newValue)
      {
        indeterminate = newValue;
        // Any change of the flag clears selection; setSelected then applies its own value after
        // leaving the indeterminate state.
        super.setSelected(false);
        fireStateChanged();
      }
    }

    @Override
    public void setSelected(boolean b)
    {
      setIndeterminate(false);
      super.setSelected(b);
    }

    @Override
    public boolean isArmed()
    {
      // While indeterminate the model reports armed and pressed, so the look and feel paints the
      // box in its pressed look.
      return indeterminate || super.isArmed();
    }

    @Override
    public boolean isPressed()
    {
      return indeterminate || super.isPressed();
    }

    public boolean isIndeterminate()
    {
      return indeterminate;
    }
  }
}
