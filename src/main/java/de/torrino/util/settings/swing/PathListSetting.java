/*
 * Keeps an ordered list of path strings, stores it in the preferences under numbered keys and
 * offers an editing panel. setValue and removeAt replace the list with a copy and notify listeners
 * with a read-only view. load and save walk the keys key0, key1 and onward until one is missing,
 * and a separate EMPTY flag tells a saved empty list from no saved list. The panel edits its own
 * list model and writes back only in apply.
 */
package de.torrino.util.settings.swing;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import unnamed.LocalizedButton;

/**
 * A setting holding a list of paths, shown as a list with buttons to add and remove paths.
 *
 */
public class PathListSetting extends SettingsBase implements PreferencesSetting
{
  /**
   * Which paths may be selected.
   */
  public enum Mode
  {
    DirectoriesOnly(JFileChooser.DIRECTORIES_ONLY),
    FilesAndDirectories(JFileChooser.FILES_AND_DIRECTORIES);

    private final int selectionMode;

    Mode(final int selectionMode)
    {
      this.selectionMode = selectionMode;
    }
  }

  private final Mode mode;
  private List<String> paths;

  /**
   * The defaults are copied, so later changes to the caller's list do not reach this setting.
   */
  public PathListSetting(final String key, final String name, final List<String> defaultPaths, final Mode mode)
  {
    super(key, name);
    this.paths = new ArrayList<>(defaultPaths);
    this.mode = mode;
  }

  /**
   * Get the paths.
   *
   * @return unmodifiable list of paths
   */
  public List<String> getValue()
  {
    // The view wraps the current list; because setValue swaps in a new list instead of changing
    // it, a view handed out earlier keeps showing the old paths.
    return Collections.unmodifiableList(paths);
  }

  /**
   * Set the paths and inform the listeners of a change.
   *
   * @param newPaths new paths
   */
  public void setValue(final List<String> newPaths)
  {
    final List<String> oldPaths = paths;
    paths = new ArrayList<>(newPaths);
    // Listeners receive a read-only view as the new value, so they cannot change the stored paths.
    firePropertyChange(getName(), oldPaths, getValue());
  }

  /**
   * Remove the path at the given index.
   *
   * @param index index of the path
   */
  public void removeAt(final int index)
  {
    final List<String> newPaths = new ArrayList<>(paths);
    // remove(int) removes by index and throws for an index outside 0..size-1 before the setting
    // changes.
    newPaths.remove(index);
    setValue(newPaths);
  }

  @Override
  public void load(final Preferences pref)
  {
    final List<String> loaded = new ArrayList<>();
    // The next key number is the count read so far, so reading stops at the first gap; for
    // example, key0, key1 and key3 load only the first two.
    for (String path = pref.get(getPreferenceKey() + 0, null); path != null; path = pref.get(getPreferenceKey() + loaded.size(), null))
    {
      loaded.add(path);
    }
    // An empty read replaces the paths only when the EMPTY flag was saved; otherwise the defaults
    // stay in place.
    if (!loaded.isEmpty() || pref.getBoolean(getPreferenceKey() + "EMPTY", false))
    {
      setValue(loaded);
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    // Clearing old entries first leaves none behind for a shorter list: saving two paths over five
    // clears key0..key4 and then writes key0 and key1.
    for (int i = 0; pref.get(getPreferenceKey() + i, null) != null; ++i)
    {
      pref.remove(getPreferenceKey() + i);
    }
    for (int i = 0; i < paths.size(); ++i)
    {
      pref.put(getPreferenceKey() + i, paths.get(i));
    }
    pref.putBoolean(getPreferenceKey() + "EMPTY", paths.isEmpty());
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new SettingItem(this, locale)
    {
      private final DefaultListModel<String> model = new DefaultListModel<>();
      private final JPanel panel = new JPanel(new BorderLayout());

      {
        // The model starts from the paths held at creation and does not follow later setValue
        // calls.
        paths.forEach(model::addElement);
        final JList<String> list = new JList<>(model);
        final JButton add = new LocalizedButton("btAddPath");
        add.addActionListener(e -> {
          final JFileChooser chooser = new JFileChooser();
          chooser.setFileSelectionMode(mode.selectionMode);
          if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
          {
            model.addElement(chooser.getSelectedFile().getPath());
          }
        });
        final JButton remove = new LocalizedButton("btRemovePath");
        remove.addActionListener(e -> {
          final int[] selected = list.getSelectedIndices();
          // getSelectedIndices is ascending; removing from the highest index down keeps earlier
          // removals from shifting the indices still to be removed.
          for (int i = selected.length - 1; i >= 0; --i)
          {
            model.remove(selected[i]);
          }
        });
        final Box buttons = Box.createVerticalBox();
        buttons.add(add);
        buttons.add(remove);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
      }

      @Override
      public JComponent getComponent()
      {
        return panel;
      }

      @Override
      public void apply()
      {
        // Paths added or removed in the panel reach the setting only here.
        setValue(Collections.list(model.elements()));
      }

      @Override
      public void dispose()
      {
        // nothing is registered
      }
    };
  }
}
