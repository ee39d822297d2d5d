/*
 * Shows a choice value as a combo box of its possible values. Each value is wrapped so the list
 * displays its localized name, tooltip and icon. The constructor copies and optionally sorts the
 * possible values, selects the current one, and registers as a listener of the value, so later
 * changes to the value move the combo selection. apply copies the selected entry back into the
 * value. When the constructor flag is set, each item event of the combo calls apply right away.
 */
package de.torrino.util.settings.swing;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import unnamed.Preference;

/**
 * A setting control that allows to switch between a number of
 * instances of a given interface.
 *
 */
public class ChoiceSetting<E>
  extends SettingItem
  implements PropertyChangeListener
{
  private final ChoiceValue<E> choice;
  private JComboBox<ChoiceItem<E>> combo;

  /**
   * Constructs a new {@code ChoiceSetting} using the given interface.
   *
   * @param _choice    the value to adjust
   * @param applyLater whether to apply value instantly
   * @param locale     current locale
   */
  public ChoiceSetting(
    final ChoiceValue<E> _choice,
    final boolean applyLater,
    final Locale locale)
  {
    super(_choice, locale);
    choice = _choice;
    final List<Preference<E>> values =
      new ArrayList<>(choice.getPossibleValues(locale));
    // The comparator is optional and receives the locale before sorting, so it can order entries
    // by localized text. Without one, the order from getPossibleValues is kept.
    final ChoiceValue.ChoiceOrder comparator = choice.getComparator();
    // sort
    if (comparator != null)
    {
      comparator.setLocale(locale);
      Collections.sort(values, comparator);
    }
    // create combo model
    final DefaultComboBoxModel<ChoiceItem<E>> model =
      new DefaultComboBoxModel<ChoiceItem<E>>();
    final Preference<E> currentValue = choice.getValue();
    // Falls back to the last entry when the current value is not found, and matches by identity
    // rather than equals. For example, three values with no match select index 2. An empty list
    // gives -1, which skips the selection below.
    int selectedIndex = values.size() - 1;
    for (int i = 0; i < values.size(); ++i)
    {
      if (values.get(i) == currentValue)
      {
        selectedIndex = i;
      }
      model.addElement(new ChoiceItem<E>(values.get(i), locale));
    }
    combo = new JComboBox<ChoiceItem<E>>(model);
    if (selectedIndex >= 0)
    {
      combo.setSelectedIndex(selectedIndex);
    }
    combo.setRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus
      )
      {
        final JLabel rendererComp =
          (JLabel) super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);
        if (value != null)
        {
          // The model holds only ChoiceItem entries, which implement Preference, so the cast holds
          // for list values.
          final Preference<E> pref = (Preference<E>) value;
          rendererComp.setToolTipText(pref.getTooltip(locale));
          setIcon(pref.getIcon(locale));
        }
        return rendererComp;
      }
    });
    if (applyLater)
    {
      // An ItemListener is notified for deselection as well as selection. Each call reads the
      // combo's current selection.
      combo.addItemListener(e -> apply());
    }
    choice.addPropertyListener(this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    final DefaultComboBoxModel<ChoiceItem<E>> model =
      (DefaultComboBoxModel<ChoiceItem<E>>) combo.getModel();
    final Object newValue = evt.getNewValue();
    for (int i = 0; i < model.getSize(); ++i)
    {
      // Compares the wrapped preference with equals, unlike the identity check in the constructor.
      // With no match, the selection stays as it is.
      if (model.getElementAt(i).getWrapped().equals(newValue))
      {
        combo.setSelectedIndex(i);
        break;
      }
    }
  }

  @Override
  public JComponent getComponent()
  {
    return combo;
  }

  @Override
  public void apply()
  {
    final ChoiceItem<E> item = (ChoiceItem<E>) combo.getSelectedItem();
    // Stores the wrapped preference rather than the ChoiceItem wrapper, so the value gets back the
    // same objects that getPossibleValues supplied.
    choice.setValue(item.getWrapped());
  }

  @Override
  public void dispose()
  {
    // nothing to do here
  }

  /**
   * A choice item.
   */
  private static class ChoiceItem<F> implements Preference<F>
  {
    /**
     * Every Preference method delegates to this wrapped value. The only behaviour of its own is
     * toString, which the default renderer shows as the entry text in the locale fixed at
     * construction.
     */
    private final Preference<F> value;
    private final Locale locale;

    public ChoiceItem(final Preference<F> value, final Locale locale)
    {
      this.value = value;
      this.locale = locale;
    }

    @Override
    public String getDisplayName(final Locale locale)
    {
      return value.getDisplayName(locale);
    }

    @Override
    public String getTooltip(final Locale locale)
    {
      return value.getTooltip(locale);
    }

    @Override
    public Icon getIcon(final Locale locale)
    {
      return value.getIcon(locale);
    }

    @Override
    public void save(final Preferences pref, final String key)
    {
      value.save(pref, key);
    }

    @Override
    public boolean isStoredValue(final Preferences pref, final String key)
    {
      return value.isStoredValue(pref, key);
    }

    @Override
    public F getValue()
    {
      return value.getValue();
    }

    public Preference<F> getWrapped()
    {
      return value;
    }

    @Override
    public String toString()
    {
      return value.getDisplayName(locale);
    }
  }
}
