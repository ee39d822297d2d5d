package de.torrino.util.settings.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import unnamed.Preference;

/**
 * A setting which selects one of a fixed number of choices, shown as a combo box or a menu.
 *
 * @param <E> value type of the choices
 */
public class ChoiceValue<E> extends SettingsBase implements PreferencesSetting
{
  /**
   * An order of the choices, which may depend on the locale.
   */
  public interface ChoiceOrder extends Comparator<Preference<?>>
  {
    /**
     * Set the locale used for comparing.
     *
     * @param locale locale
     */
    void setLocale(Locale locale);
  }

  /**
   * Creates the display name of a plain value.
   *
   * @param <T> value type
   */
  public interface Labeler<T>
  {
    String getLabel(T value, Locale locale);
  }

  private final List<Preference<E>> choices;
  private Preference<E> selected;

  /**
   * Constructor.
   *
   * @param defaultValue initial choice, one of the choices
   * @param key          preference key
   * @param name         resource base of the texts
   * @param choices      possible choices
   */
  @SafeVarargs
  public ChoiceValue(final Preference<E> defaultValue, final String key, final String name, final Preference<E>... choices)
  {
    super(key, name);
    // Copied, so later changes to the caller's array do not reach the choices. List.of throws
    // NullPointerException on a null element.
    this.choices = Collections.unmodifiableList(new ArrayList<>(List.of(choices)));
    // Not checked to be one of the choices.
    this.selected = defaultValue;
  }

  /**
   * Constructor for plain values.
   *
   * @param defaultValue initial value, one of the values
   * @param key          preference key
   * @param name         resource base of the texts
   * @param labeler      creates the display names of the values
   * @param values       possible values
   */
  public ChoiceValue(final E defaultValue, final String key, final String name, final Labeler<? super E> labeler, final List<E> values)
  {
    super(key, name);
    final List<Preference<E>> list = new ArrayList<>(values.size());
    Preference<E> initial = null;
    for (final E value : values)
    {
      final Preference<E> choice = new PlainChoice<>(value, labeler);
      list.add(choice);
      // With equal values the last one wins. If the default is not among the values, the selection
      // starts as null.
      if (Objects.equals(value, defaultValue))
      {
        initial = choice;
      }
    }
    this.choices = Collections.unmodifiableList(list);
    this.selected = initial;
  }

  /**
   * A labeler which displays a value by its {@code toString()}.
   *
   * @param <T> value type
   * @return plain labeler
   */
  public static <T> Labeler<T> plainLabeler()
  {
    return (value, locale) -> String.valueOf(value);
  }

  /**
   * Get the possible choices.
   *
   * @param locale locale for which they are shown
   * @return choices
   */
  public List<Preference<E>> getPossibleValues(final Locale locale)
  {
    // The locale is ignored; every locale gets the same list.
    return choices;
  }

  /**
   * Get the order in which the choices are shown.
   *
   * @return order, or {@code null} to show them as given
   */
  public ChoiceOrder getComparator()
  {
    return null;
  }

  public Preference<E> getValue()
  {
    return selected;
  }

  /**
   * Get the selected choice.
   *
   * @return selected choice
   */
  public Preference<E> getSelected()
  {
    return selected;
  }

  /**
   * Select a choice and inform the listeners of a change.
   *
   * @param choice new choice
   */
  public void setValue(final Preference<E> choice)
  {
    final Preference<E> oldValue = selected;
    selected = choice;
    firePropertyChange(getName(), oldValue, choice);
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new ChoiceSetting<>(this, false, locale);
  }

  /**
   * Create a menu with one radio button item per choice.
   *
   * @param locale locale
   * @return menu
   */
  public JMenu createMenu(final Locale locale)
  {
    final JMenu menu = new JMenu(getLocalizedName(locale));
    final ButtonGroup group = new ButtonGroup();
    for (final Preference<E> choice : choices)
    {
      // The selection is compared by identity, so only the chosen Preference object itself is
      // checked.
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem(choice.getDisplayName(locale), choice.getIcon(locale), choice == selected);
      item.setToolTipText(choice.getTooltip(locale));
      item.addActionListener(e -> setValue(choice));
      // Compared by identity with the event's new value. These listeners are never removed, so
      // each created menu stays registered.
      addPropertyListener(evt -> item.setSelected(evt.getNewValue() == choice));
      group.add(item);
      menu.add(item);
    }
    return menu;
  }

  @Override
  public void load(final Preferences pref)
  {
    for (final Preference<E> choice : choices)
    {
      // The first matching choice wins. If none matches, the current selection is kept.
      if (choice.isStoredValue(pref, getPreferenceKey()))
      {
        setValue(choice);
        return;
      }
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    // A null selection leaves the stored entry as it is.
    if (selected != null)
    {
      selected.save(pref, getPreferenceKey());
    }
  }

  /**
   * A plain value as a choice, stored by its text.
   */
  private static class PlainChoice<T> implements Preference<T>
  {
    private final T value;
    private final Labeler<? super T> labeler;

    PlainChoice(final T value, final Labeler<? super T> labeler)
    {
      this.value = value;
      this.labeler = labeler;
    }

    @Override
    public String getDisplayName(final Locale locale)
    {
      return labeler.getLabel(value, locale);
    }

    @Override
    public String getTooltip(final Locale locale)
    {
      return null;
    }

    @Override
    public Icon getIcon(final Locale locale)
    {
      return null;
    }

    @Override
    public void save(final Preferences preferences, final String key)
    {
      // Stored as text: a null value is written as "null", and values with equal text cannot be
      // told apart on load.
      preferences.put(key, String.valueOf(value));
    }

    @Override
    public boolean isStoredValue(final Preferences preferences, final String key)
    {
      // Compared by text, so of two values with equal text the first in the list matches.
      return String.valueOf(value).equals(preferences.get(key, null));
    }

    @Override
    public T getValue()
    {
      return value;
    }
  }
}
