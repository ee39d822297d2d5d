package de.torrino.util.settings.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Represents a flat panel with a number of setting items.
 *
 */
class PanelSetting extends CompositeSetting
{
  private final JPanel panel;

  public PanelSetting(final SettingsList<? extends SettingFactory> group, final Locale locale)
  {
    super(group.getKey(), locale);
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints gc = new GridBagConstraints();
    // Every cell gets 4 pixels of internal padding, with margins of 6 pixels above and below and 4
    // left and right.
    gc.ipadx = 4;
    gc.ipady = 4;
    gc.insets = new Insets(6, 4, 6, 4);
    // One row per setting, starting at row 0.
    gc.gridy = 0;

    panel = new JPanel(layout);

    final Iterator<? extends SettingFactory> settingIterator = group.itemIterator();
    while (settingIterator.hasNext())
    {
      final SettingFactory setting = settingIterator.next();
      // Each child is kept so that apply and dispose reach it.
      final SettingComponent settingComponent = setting.createSetting(locale);
      addChild(settingComponent);

      // Layout:
      // Label label_or_nothing
      // Comp  (comp_or_panel over 2 lines)
      // +null (comp_or_panel over 2 lines)
      gc.gridx = 0;
      final JComponent label = settingComponent.getLabel();
      if (label != null)
      {
        // The label fills its single cell in column 0. The component then takes the rest of the
        // row from column 1.
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        // setConstraints keeps a copy of gc, so later changes to gc do not move cells already
        // added.
        layout.setConstraints(label, gc);
        panel.add(label);
        label.setToolTipText(settingComponent.getTooltip());
        // advance to setting component
        gc.gridx += 1;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.gridwidth = GridBagConstraints.REMAINDER;
      }
      else
      {
        // label==null
        gc.anchor = GridBagConstraints.NORTH;
        // Without a label the component starts in column 0 and spans both columns.
        gc.gridwidth = 2;
      }
      // Set after the branch because the label used HORIZONTAL. The component fills both ways.
      gc.fill = GridBagConstraints.BOTH;
      final JComponent component = settingComponent.getComponent();
      layout.setConstraints(component, gc);
      panel.add(component);
      component.setToolTipText(settingComponent.getTooltip());

      // set border only when the setting component has no label besides
      // the border title
      if (label == null)
      {
        final String title = settingComponent.getBorderTitle();
        if (title != null)
        {
          component.setBorder(BorderFactory.createTitledBorder(title));
        }
      }

      // advance to next row
      gc.gridy += 1;
    }
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the panel
   */
  @Override
  public JComponent getComponent()
  {
    return panel;
  }
}
