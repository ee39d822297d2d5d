/*
 * Edits a text value in a single text field. apply copies the field text into the value. With the
 * immediate flag, every document edit schedules apply. Changes to the value from elsewhere rewrite
 * the field only when its text differs. Gaining focus selects the whole text, and disabling the
 * field clears the selection.
 */
package de.torrino.util.settings.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Represents a single textfield that displays and lets modify a value.
 *
 */
class TextSetting extends SettingItem implements PropertyChangeListener
{
  private final TextValue value;
  private final JTextField textField;

  public TextSetting(final TextValue apiKey, final boolean applyImmediately, final Locale locale)
  {
    super(apiKey, locale);
    value = apiKey;
    textField = new JTextField(apiKey.getValue(), apiKey.getColumns())
    {
      @Override
      public void setEnabled(boolean _enabled)
      {
        // Only a switch from enabled to disabled collapses the selection to the start.
        if (isEnabled() != _enabled)
        {
          if (!_enabled)
          {
            select(0, 0);
          }
        }

        super.setEnabled(_enabled);
      }
    };
    apiKey.addPropertyListener(this);
    if (applyImmediately)
    {
      textField.getDocument().addDocumentListener(new DocumentListener()
      {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
          onTextChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          onTextChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
          onTextChanged();
        }
      });
    }
    textField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(final FocusEvent e)
      {
        textField.selectAll();
      }
    });
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the text field
   */
  @Override
  public JComponent getComponent()
  {
    return textField;
  }

  /**
   * Applies values from the component to the underlying preference.
   */
  @Override
  public void apply()
  {
    value.setValue(textField.getText());
  }

  public void onTextChanged()
  {
    // Deferring apply to a later event-queue turn lets the document finish its notification first.
    // A listener writing back to the field during the notification would be refused by the
    // document.
    SwingUtilities.invokeLater(this::apply);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    // The equality check keeps a value change caused by this field's own apply from resetting the
    // text and the caret.
    if (!textField.getText().equals(evt.getNewValue().toString()))
    {
      textField.setText(evt.getNewValue().toString());
    }
  }

  @Override
  public void dispose()
  {
    value.removePropertyListener(this);
  }

}
