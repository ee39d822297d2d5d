package de.torrino.gimmicks.swing;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;

/**
 * A text field for a number in the format of the default locale.
 */
public class NumberField extends JTextField
{
  private static final long serialVersionUID = 1L;

  private final NumberFormat format = NumberFormat.getNumberInstance();

  public NumberField(final double value)
  {
    super(12);
    // Up to 12 fraction digits, so a value is shown without the default rounding to 3 digits.
    format.setMaximumFractionDigits(12);
    setValue(value);
  }

  /**
   * Whether the text is a complete number.
   *
   * @return {@code true} if the text is a number
   */
  public boolean isValueValid()
  {
    final String text = getText().trim();
    final ParsePosition pos = new ParsePosition(0);
    format.parse(text, pos);
    // Parsing stops at the first character it cannot use, so "12abc" stops after 2 and is not
    // valid.
    return !text.isEmpty() && pos.getIndex() == text.length();
  }

  /**
   * Get the number in the field.
   *
   * @return number, or {@code NaN} if the text is no number
   */
  public double getValue()
  {
    return isValueValid() ? format.parse(getText().trim(), new ParsePosition(0)).doubleValue() : Double.NaN;
  }

  public void setValue(final double value)
  {
    setText(format.format(value));
  }
}
