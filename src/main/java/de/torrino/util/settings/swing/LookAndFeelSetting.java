package de.torrino.util.settings.swing;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

import de.torrino.util.debug.Debug;
import unnamed.Persistable;
import unnamed.SimpleSetting;

/**
 * The Swing look and feel. A change is reported under the property name {@code LAF_NAME}.
 *
 */
public class LookAndFeelSetting extends SimpleSetting implements Persistable
{
  /**
   * Created when the class loads; getInstance always returns this one.
   */
  private static final LookAndFeelSetting INSTANCE = new LookAndFeelSetting();

  private LookAndFeelSetting()
  {
    super("LAF_NAME", "mbLookAndFeel");
  }

  /**
   * Get the single instance.
   *
   * @return look and feel setting
   */
  public static LookAndFeelSetting getInstance()
  {
    return INSTANCE;
  }

  /**
   * Switch to another look and feel.
   *
   * @param className class name of the look and feel
   */
  public void setLookAndFeel(final String className)
  {
    // Read before the switch so the event carries the previous class name.
    final String oldName = UIManager.getLookAndFeel().getClass().getName();
    try
    {
      // On an unknown or unusable class the error is logged, no event fires and the current look
      // stays.
      UIManager.setLookAndFeel(className);
      // UIManager does not restyle existing components; that is left to the listeners.
      firePropertyChange(getName(), oldName, className);
    }
    catch (Exception e)
    {
      Debug.error(e);
    }
  }

  /**
   * Create a menu with one item for each installed look and feel.
   *
   * @param locale locale
   * @return menu
   */
  public JMenu createMenu(final Locale locale)
  {
    final JMenu menu = new JMenu(getLocalizedName(locale));
    final ButtonGroup group = new ButtonGroup();
    for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
    {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName(),
        info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName()));
      item.addActionListener(e -> setLookAndFeel(info.getClassName()));
      // Selection follows the class name in the event. These listeners are never removed.
      addPropertyListener(e -> item.setSelected(info.getClassName().equals(e.getNewValue())));
      group.add(item);
      menu.add(item);
    }
    return menu;
  }

  @Override
  public void load(final Preferences pref)
  {
    final String className = pref.get(getPreferenceKey(), null);
    // Skips the switch and its event when the stored look is already active.
    if (className != null && !className.equals(UIManager.getLookAndFeel().getClass().getName()))
    {
      setLookAndFeel(className);
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    // Saves the active look, even if it was set without this setting.
    pref.put(getPreferenceKey(), UIManager.getLookAndFeel().getClass().getName());
  }
}
