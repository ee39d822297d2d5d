/*
 * Edits a number value with one of two controls. Normally it is a spinner bounded by the value's
 * minimum, maximum and step; when the step is negative, it is a plain formatted number field. Both
 * variants are read and written through getNumber and setNumber. apply copies the displayed number
 * into the value, and propertyChange pushes differing outside changes back into the control. With
 * the immediate flag, each spinner change, or each field edit that parses as a complete number, is
 * applied at once.
 */
package de.torrino.util.settings.swing;

import de.torrino.util.debug.Debug;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Represents a spin button that lets modify a number value.
 *
 */
class SpinnerSetting extends SettingItem implements PropertyChangeListener
{
  protected final JSpinner spinner;
  protected final JFormattedTextField textField;
  protected final JComponent component;
  protected final NumberValue value;

  public SpinnerSetting(final NumberValue value, final Locale locale, final boolean applyImmediately)
  {
    super(value, locale);
    this.value = value;
    // a negative step means: use a plain number field instead of a spinner
    if (value.getStep().doubleValue() < 0)
    {
      spinner = null;
      // Uses the default locale's number format, not the locale passed to the constructor.
      final NumberFormat numberInstance = NumberFormat.getNumberInstance();
      textField = new JFormattedTextField(numberInstance);
      textField.setValue(value.getValue());
      final Dimension textFieldSize = textField.getPreferredSize();
      // Fixes the field width at 60 pixels and keeps its natural height.
      textField.setPreferredSize(new Dimension(60, textFieldSize.height));
      component = textField;
      if (applyImmediately)
      {
        textField.getDocument().addDocumentListener(new DocumentListener()
        {
          private void applyIfValid()
          {
            try
            {
              // commitEdit turns the text into the field's value. It throws ParseException while
              // the text is not yet a number, such as "-" or an empty field, so apply runs only
              // for complete numbers.
              textField.commitEdit();
              apply();
            }
            catch (ParseException e)
            {
              // the text is not a complete number yet, so nothing is applied
            }
          }

          @Override
          public void insertUpdate(DocumentEvent e)
          {
            applyIfValid();
          }

          @Override
          public void removeUpdate(DocumentEvent e)
          {
            applyIfValid();
          }

          @Override
          public void changedUpdate(DocumentEvent e)
          {
            applyIfValid();
          }
        });
      }
    }
    else
    {
      spinner = new JSpinner(new SpinnerNumberModel(value.getValue(), (Comparable) value.getMinimum(), (Comparable) value.getMaximum(), value.getStep()));
      textField = null;
      component = spinner;
      final Dimension spinnerSize = spinner.getPreferredSize();
      // Only spinners wider than 60 pixels are narrowed, with a 24 pixel minimum; narrower
      // spinners keep their size.
      if (spinnerSize.width > 60)
      {
        spinner.setPreferredSize(new Dimension(60, spinnerSize.height));
        spinner.setMinimumSize(new Dimension(24, spinnerSize.height));
      }
      if (applyImmediately)
      {
        spinner.addChangeListener(e -> apply());
      }
    }
    value.addPropertyListener(this);
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the spinner or the number field
   */
  @Override
  public JComponent getComponent()
  {
    return component;
  }

  private Number getNumber()
  {
    if (spinner != null)
    {
      return (Number) spinner.getValue();
    }
    assert textField != null;
    return (Number) textField.getValue();
  }

  private void setNumber(final Object value)
  {
    if (spinner != null)
    {
      spinner.setValue(value);
    }
    else
    {
      assert textField != null;
      // Swing throws IllegalStateException when a document is changed while it is notifying its
      // listeners. Here that exception is logged instead of propagated.
      try
      {
        textField.setValue(value);
      }
      catch (IllegalStateException e)
      {
        Debug.error(e);
      }
    }
  }

  /**
   * Applies values from the component to the underlying preference.
   */
  @Override
  public void apply()
  {
    final Number number = getNumber();
    value.setValue(number);
  }

  @Override
  public void dispose()
  {
    value.removePropertyListener(this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    final Object newValue = evt.getNewValue();
    // Number equality depends on type; for example, Integer 5 does not equal Long 5, so such a
    // value still rewrites the control. Equal values leave the control untouched.
    if (!newValue.equals(getNumber()))
    {
      setNumber(newValue);
    }
  }
}
