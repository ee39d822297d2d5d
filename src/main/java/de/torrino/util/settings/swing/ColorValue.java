/*
 * Holds one color setting that can be changed through a settings editor built by createSetting or
 * through menu items that each apply one fixed color. Every change goes through setColor, which
 * fires a property change under the setting's name only when the value really differs. The menu
 * items listen for those events while displayed and disable themselves when the current color
 * already equals theirs.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JMenuItem;

import unnamed.LocalizedMenuItem;

/**
 * Setting item for a color.
 *
 */
public class ColorValue extends SettingsBase implements ValueAccessor<Color> {

  protected final boolean withAlpha;
  protected Color color;

  public ColorValue(String name, String description, boolean withAlpha, Color color) {
    super(name, description);
    this.withAlpha = withAlpha;
    this.color = color;
  }

  @Override
  public SettingComponent createSetting(Locale locale) {
    return new ColorSetting(this, locale, withAlpha);
  }

  @Override
  public Color getColor() {
    return color;
  }

  @Override
  public void setColor(Color aValue) {
    // This is a null-aware inequality check: null to null, or red to an equal red, fires nothing,
    // while null to red or red to null fires an event.
    if (aValue != null ? !aValue.equals(color) : color != null) {
      Color oldColor = color;
      color = aValue;
      firePropertyChange(getName(), oldColor, aValue);
    }
  }

  public JMenuItem createMenuItem(String label, Color color, Locale locale) {
    return new ColorMenuItem(label, color, locale);
  }

  /**
   * Menu item which sets a fixed color and is disabled while that color is set.
   */
  private class ColorMenuItem extends LocalizedMenuItem implements PropertyChangeListener {
    private final Color color;

    public ColorMenuItem(String key, Color color, Locale locale) {
      super(key, locale);
      this.color = color;
      setIcon(ColorSetting.createColorIcon(color));
      addActionListener(e -> setColor(color));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      updateEnabled((Color) evt.getNewValue());
    }

    private void updateEnabled(Color c) {
      // A null current color never equals the item's color, so the item stays enabled.
      setEnabled(!color.equals(c));
    }

    @Override
    public void addNotify() {
      super.addNotify();
      // The item listens only while displayed, and it syncs its state now because changes made
      // while it was detached were not seen.
      addPropertyListener(this);
      updateEnabled(getColor());
    }

    @Override
    public void removeNotify() {
      super.removeNotify();
      removePropertyListener(this);
    }
  }

}
