package de.torrino.util.settings.swing;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import unnamed.Persistable;
import unnamed.SimpleSetting;

/**
 * The list of the files opened most recently, newest first, shown as a menu.
 *
 */
public class RecentFilesSetting extends SimpleSetting implements Persistable
{
  /**
   * Opens a file chosen from the menu.
   */
  public interface Opener
  {
    /**
     * Open a file or URL.
     *
     * @param fileOrUrl path of a file, or a URL
     */
    void openDropped(String fileOrUrl);
  }

  /** Maximal number of files kept. */
  private static final int MAX_FILES = 10;

  private final LinkedList<String> files = new LinkedList<>();

  public RecentFilesSetting(final String key, final String name)
  {
    super(key, name);
  }

  /**
   * Add a file as the newest one. A file already in the list moves to the front.
   *
   * @param fileName file name or URL
   */
  public void addFile(final String fileName)
  {
    final List<String> oldFiles = new ArrayList<>(files);
    // Drops an earlier entry equal to this name, so that each file appears once.
    files.remove(fileName);
    files.addFirst(fileName);
    // At most MAX_FILES entries are kept; the oldest ones, at the end, drop out.
    while (files.size() > MAX_FILES)
    {
      files.removeLast();
    }
    // Both values are copies, so listeners cannot change the list.
    firePropertyChange(getName(), oldFiles, new ArrayList<>(files));
  }

  /**
   * Get the recent files, newest first.
   *
   * @return copy of the list
   */
  public List<String> getFiles()
  {
    return new ArrayList<>(files);
  }

  /**
   * Create a menu with the recent files, which follows later changes of the list.
   *
   * @param opener opens a chosen file
   * @param locale locale
   * @return menu
   */
  public JMenu createMenu(final Opener opener, final Locale locale)
  {
    final JMenu menu = new JMenu(getLocalizedName(locale));
    // Rebuilds every item from the current list. It runs once now and again on each change of this
    // setting, and the menu is disabled while the list is empty.
    final Runnable fill = () -> {
      menu.removeAll();
      for (final String file : files)
      {
        final JMenuItem item = new JMenuItem(file);
        // Each item keeps its own file name from the loop.
        item.addActionListener(e -> opener.openDropped(file));
        menu.add(item);
      }
      menu.setEnabled(!files.isEmpty());
    };
    fill.run();
    addPropertyListener(e -> fill.run());
    return menu;
  }

  @Override
  public void load(final Preferences pref)
  {
    final List<String> oldFiles = new ArrayList<>(files);
    files.clear();
    // Only indices below MAX_FILES are read; missing indices are skipped, so gaps close up.
    for (int i = 0; i < MAX_FILES; ++i)
    {
      final String file = pref.get(getPreferenceKey() + i, null);
      if (file != null)
      {
        files.add(file);
      }
    }
    firePropertyChange(getName(), oldFiles, new ArrayList<>(files));
  }

  @Override
  public void save(final Preferences pref)
  {
    // Indices from the list size up to MAX_FILES are removed, so entries of a longer earlier list
    // do not come back on load.
    for (int i = 0; i < MAX_FILES; ++i)
    {
      if (i < files.size())
      {
        pref.put(getPreferenceKey() + i, files.get(i));
      }
      else
      {
        pref.remove(getPreferenceKey() + i);
      }
    }
  }
}
