package de.torrino.util.settings.swing;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import unnamed.Lists;

/**
 * A dialog list of {@link SettingFactory settings}.
 *
 */

public class SettingsList<T extends SettingFactory> implements SettingFactory
{
  /**
   * Insertion order is the order in which itemIterator hands the items to the panel.
   */
  protected final Collection<T> items =
    Lists.wrap(new LinkedList<>());
  protected final String key;
  protected final boolean tabbed;
  /**
   * Starts at the first tab. SettingsGroup stores it only when tabbed.
   */
  private int tabIndex = 0;

  public SettingsList(final String key, final boolean tabbed)
  {
    this.key = key;
    this.tabbed = tabbed;
  }

  @SafeVarargs
  public SettingsList(final String key, final boolean tabbed, final T... contents)
  {
    this(key, tabbed);
    // A null varargs array leaves the list empty.
    if (contents != null)
    {
      items.addAll(Lists.asList(contents));
    }
  }

  /**
   * Create a new setting component for the given locale.
   *
   * @param locale the locale to create the component for.
   * @return a new setting component. Never {@code null}.
   */
  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    // Each call builds a fresh component, so one list can back several dialogs.
    return (tabbed
            // create a tabbed panel
            ? new TabbedSetting(this, locale)
            // create a normal panel
            : new PanelSetting(this, locale));
  }

  /**
   * Internal method. Returns the unique key associated with this setting.
   */
  String getKey()
  {
    return key;
  }

  /**
   * Internal method. Returns an iterator of the contained settings.
   */
  Iterator<T> itemIterator()
  {
    return items.iterator();
  }

  @Override
  public void addPropertyListener(final PropertyChangeListener listener)
  {
    // Registers with the items present now. Items added later do not get this listener.
    for (final SettingFactory item : items)
    {
      item.addPropertyListener(listener);
    }
  }

  protected void addItem(final T item)
  {
    items.add(item);
  }

  int getTabIndex()
  {
    return tabIndex;
  }

  void setTabIndex(final int tabIndex)
  {
    this.tabIndex = tabIndex;
  }
}
