/*
 * Mirrors a ToolbarItem as a toggle button and keeps both in step: the button follows the item's
 * property changes for selection, enabled state, icons and texts, while its own item events call
 * isStateful or deactivate on the item. Its model refuses to release an active non-default state.
 * A popup trigger on an active state opens the item's popup menu. An enabled, selected button
 * whose item shows a popup marker gets a half-transparent triangle in its lower right corner.
 */
package de.torrino.gimmicks.swing;

import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import unnamed.ColorRecolorVisitor;
import unnamed.RecolorableIcon;

/**
 * A button used for actions on a tool bar.
 *
 */
public class StateToggleButton extends JToggleButton
  implements ItemListener, PropertyChangeListener
{
  private final ToolbarItem state;

  /**
   * Constructs the tool bar button plus listeners.
   *
   * @param state the state to attach to this button
   */
  public StateToggleButton(final ToolbarItem state)
  {
    super();

    this.setModel(new ToggleButtonModel()
    {
      @Override
      public void setPressed(final boolean pressed)
      {
        // ToggleButtonModel toggles selection when an armed button is released, so swallowing the
        // release keeps an active non-default state selected; only the default state can be
        // clicked off.
        if (state.isActive() && !pressed) // release on active state
        {
          // only the default state may get released while active
          if (state.isDefault())
          {
            super.setPressed(pressed);
          }
        }
        else
        {
          super.setPressed(pressed);
        }
      }
    });

    this.state = state;

    // With an inactive icon the button shows icons only: inactive as normal, active as selected,
    // and a given disabled icon for both disabled looks.
    Icon inactiveIcon = (Icon)state.getValue("INACTIVE_ICON");
    if (inactiveIcon != null) // create an icon button
    {
      this.setIcon(inactiveIcon);
      Icon icon = (Icon)state.getValue("ACTIVE_ICON");
      if (icon != null)
      {
        this.setSelectedIcon(icon);
      }
      Icon disabledIcon = (Icon)state.getValue("DISABLED_ICON");
      if (disabledIcon != null)
      {
        this.setDisabledIcon(disabledIcon);
        this.setDisabledSelectedIcon(disabledIcon);
      }
      else
      {
        // Without a disabled icon, brightened copies of recolorable icons are used; the inactive
        // one serves for disabled-selected only when there is no active icon, and a recolorable
        // active icon overrides it.
        if (inactiveIcon instanceof RecolorableIcon)
        {
          RecolorableIcon newDisabledIcon = ((RecolorableIcon)inactiveIcon).recolor(ColorRecolorVisitor.brighter);
          this.setDisabledIcon(newDisabledIcon);
          if (icon == null)
          {
            this.setDisabledSelectedIcon(newDisabledIcon);
          }
        }
        if (icon instanceof RecolorableIcon)
        {
          this.setDisabledSelectedIcon(((RecolorableIcon)icon).recolor(ColorRecolorVisitor.brighter));
        }
      }
    }
    else // create a text-only button
    {
      this.setText((String)state.getValue("LABEL_TEXT"));
    }

    String ttt = (String)state.getValue("TOOLTIP_TEXT");
    if (ttt != null)
    {
      this.setToolTipText(ttt);
    }

    // Copied before this button registers as item listener, so this setSelected does not call back
    // into the state.
    this.setEnabled(state.isEnabled());
    this.setSelected(state.isActive());

    // Update Action when this button is selected
    this.addItemListener(this);

    // Update this button when the Action changes state
    state.addPropertyChangeListener(this);

    this.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e)
      {
        // Checked on both press and release since platforms differ in which one is the popup
        // trigger; the menu opens only for the active state.
        if (state.isActive() && e.isPopupTrigger())
        {
          state.showPopupMenu(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }

  /**
   * Overriding this method to keep track of the current state.
   *
   * @param e the property change event arriving in this listener
   */
  @Override
  public void propertyChange(PropertyChangeEvent e)
  {
    String propertyName = e.getPropertyName();
    if ("ACTIVATION".equals(propertyName))
    {
      boolean newValue = (Boolean)e.getNewValue();
      // setSelected fires itemStateChanged, which calls back into the state; the check skips the
      // call when nothing differs.
      if (newValue != isSelected())
      {
        setSelected(newValue);
      }
    }
    else if ("ENABLE".equals(propertyName))
    {
      boolean newValue = (Boolean)e.getNewValue();
      if (newValue != isEnabled())
      {
        setEnabled(newValue);
      }
    }
    else if ("ACTIVE_ICON".equals(propertyName))
    {
      Icon newValue = (Icon)e.getNewValue();
      if (!newValue.equals(getSelectedIcon()))
      {
        setSelectedIcon(newValue);
      }
    }
    else if ("DISABLED_ICON".equals(propertyName))
    {
      Icon newValue = (Icon)e.getNewValue();
      if (!newValue.equals(getDisabledIcon()))
      {
        setDisabledIcon(newValue);
        setDisabledSelectedIcon(newValue);
      }
    }
    else if ("INACTIVE_ICON".equals(propertyName))
    {
      Icon newValue = (Icon)e.getNewValue();
      if (!newValue.equals(getIcon()))
      {
        setIcon(newValue);
      }
    }
    else if ("LABEL_TEXT".equals(propertyName))
    {
      String newValue = (String)e.getNewValue();
      // Label text is applied only to buttons without an icon, keeping icon buttons free of text.
      if (getIcon() == null)
      {
        setText(newValue);
      }
    }
    else if ("TOOLTIP_TEXT".equals(propertyName))
    {
      setToolTipText((String)e.getNewValue());
    }
    else if ("de.torrino.gimmicks.swing.State.POPUP".equals(propertyName))
    {
      repaint();
    }
  }

  /**
   * Sets the action state when the button has changed state.
   *
   * @param e the button action event arriving in this listener
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    // Selecting the button calls isStateful on the state; any other change, including deselection,
    // calls deactivate.
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      state.isStateful();
    }
    else
    {
      state.deactivate();
    }
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (isEnabled() && isSelected() && state.showsPopupMarker())
    {
      Graphics2D g2 = (Graphics2D)g;
      Dimension d = this.getSize();
      paintCornerMark(g2, getBackground(), d);
    }
  }

  public static void paintCornerMark(Graphics2D g2,
                                     Color background,
                                     Dimension d)
  {
    // Buttons under 8 pixels in either direction get no mark.
    if ((d.width < 8) || (d.height < 8))
    {
      // too small
      return;
    }
    // Black on backgrounds with brightness of at least 0.5, white otherwise, both with alpha 128
    // of 255, so the mark is about half transparent.
    Color c = (ImageUtils.getBrightness(background) >= 0.5f ? Color.black : Color.white);
    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 128));
    GeneralPath gp = new GeneralPath();

    // For a 24 by 24 button dim is 0.25*24-1 = 5, giving the triangle (21,21), (21,16), (16,21)
    // with its right angle 3 pixels inside the lower right corner.
    final float dim = 0.25f * Math.min(d.width, d.height) - 1.0f; // keep the border open
    gp.moveTo(d.width - 3, d.height - 3);
    gp.lineTo(d.width - 3, d.height - 3 - dim);
    gp.lineTo(d.width - 3 - dim, d.height - 3);
    gp.closePath();
    g2.fill(gp);
  }
}
