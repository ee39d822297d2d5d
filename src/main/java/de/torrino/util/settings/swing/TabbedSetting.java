/*
 * Builds a tabbed pane with one tab per item of a settings list, each tab holding the component
 * that item creates. Each component is also added as a child of this composite. The selected tab
 * index is written back to the list, so a pane created later opens on the same tab.
 */
package de.torrino.util.settings.swing;

import java.util.Iterator;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Represents a tabbed panel with one tab for each setting item.
 *
 */
class TabbedSetting extends CompositeSetting
{
  private final JTabbedPane tabs = new JTabbedPane();

  public TabbedSetting(final SettingsList<? extends SettingFactory> group, final Locale locale)
  {
    super(group.getKey(), locale);
    final Iterator<? extends SettingFactory> settingIterator = group.itemIterator();
    while (settingIterator.hasNext())
    {
      final SettingComponent settingComponent = settingIterator.next().createSetting(locale);
      addChild(settingComponent);
      // A component without a border title is titled by its name, which works only if it is a
      // SettingItem; otherwise the cast throws.
      final String title = settingComponent.getBorderTitle() != null
                           ? settingComponent.getBorderTitle()
                           : ((SettingItem) settingComponent).getName();
      tabs.addTab(title, null, settingComponent.getComponent(), settingComponent.getTooltip());
    }
    // A stored index out of range, such as -1 or one from a longer list, leaves the first tab
    // selected.
    if (group.getTabIndex() >= 0 && group.getTabIndex() < tabs.getTabCount())
    {
      tabs.setSelectedIndex(group.getTabIndex());
    }
    tabs.addChangeListener(e -> group.setTabIndex(tabs.getSelectedIndex()));
  }

  @Override
  public JComponent getComponent()
  {
    return tabs;
  }
}
