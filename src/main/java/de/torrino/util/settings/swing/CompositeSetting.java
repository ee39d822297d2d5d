/*
 * Base for settings made of child settings. apply and dispose are forwarded to each child in the
 * order added. It returns no label, so a panel shows it under a titled border carrying its
 * resource name.
 */
package de.torrino.util.settings.swing;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Implements a composition of sub-settings.
 *
 */
abstract class CompositeSetting extends SettingItem

{
  /**
   * A LinkedList keeps insertion order, which fixes the order of the forwarded calls.
   */
  private final Collection<SettingComponent> children = new LinkedList<>();

  public CompositeSetting(final String key, final Locale locale)
  {
    super(key, locale);
  }

  @Override
  public JComponent getLabel()
  {
    return null;
  }

  @Override
  public String getBorderTitle()
  {
    return super.getName();
  }

  @Override
  public void apply()
  {
    for (final SettingComponent theChild : children)
    {
      theChild.apply();
    }
  }

  @Override
  public void dispose()
  {
    for (final SettingComponent theChild : children)
    {
      theChild.dispose();
    }
  }

  protected void addChild(final SettingComponent child)
  {
    children.add(child);
  }

}
