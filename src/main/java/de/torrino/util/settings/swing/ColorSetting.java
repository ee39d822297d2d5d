package de.torrino.util.settings.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

import unnamed.LocalizedButton;

/**
 * Represents a single button that displays and lets modify a color.
 *
 */
public class ColorSetting extends SettingItem implements PropertyChangeListener
{
  private final ColorValue value;
  private final JButton button;
  /**
   * The colour shown on the button, which may not yet be applied to the value.
   */
  private Color color;

  /**
   * Constructs a new {@code ColorSetting}.
   *
   * @param apiKey     the value to adjust
   * @param locale     current locale
   * @param applyLater whether to apply value instantly
   */
  public ColorSetting(final ColorValue apiKey, final Locale locale, final boolean applyLater)
  {
    super(apiKey, locale);
    value = apiKey;
    button = new LocalizedButton("btChangeColor");
    button.setLocale(locale);
    button.addActionListener(e ->
    {
      // The chooser starts at the shown colour. Cancelling returns null and keeps it.
      final Color selected = JColorChooser.showDialog(button, value.getLocalizedName(locale), color);
      if (selected != null)
      {
        setColor(selected);
        // When true, the choice is written through at once; otherwise only apply writes it.
        if (applyLater)
          apply();
      }
    });
    value.addPropertyListener(this);
    // Must come after the button exists, because setColor sets its icon.
    setColor(apiKey.getColor());
  }

  private void setColor(final Color color)
  {
    this.color = color;
    button.setIcon(createColorIcon(color));
  }

  /**
   * Builds a 32 by 16 pixel swatch filled with the colour. The graphics context is disposed once
   * drawing is done.
   */
  static Icon createColorIcon(final Color color)
  {
    final Image image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
    final Graphics gc = image.getGraphics();
    gc.setColor(color);
    gc.fillRect(0, 0, 32, 16);
    gc.dispose();
    return new ImageIcon(image);
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the color button
   */
  @Override
  public JComponent getComponent()
  {
    return button;
  }

  /**
   * Applies values from the component to the underlying preference.
   */
  @Override
  public void apply()
  {
    value.setColor(color);
  }

  @Override
  public void dispose()
  {
    value.removePropertyListener(this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    // Follows the value only while the button still shows the old colour, so a chosen but
    // unapplied colour is kept.
    if (Objects.equals(color, evt.getOldValue()))
    {
      setColor((Color) evt.getNewValue());
    }
  }
}
