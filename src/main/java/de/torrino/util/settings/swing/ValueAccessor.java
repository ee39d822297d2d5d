package de.torrino.util.settings.swing;

/**
 * Access to the color value of a setting.
 *
 * @param <T> value type
 */
public interface ValueAccessor<T>
{
  /**
   * Returns the value of type T, whatever the name says.
   */
  T getColor();

  void setColor(T value);
}
