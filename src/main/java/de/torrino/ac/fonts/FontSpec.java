/*
 * Immutable holder pairing a name with a CadFont and an enabled flag.
 */
package de.torrino.ac.fonts;

public class FontSpec {
  private final String name;
  private final CadFont font;
  private final boolean enabled;

  public FontSpec(String name, CadFont font, boolean enabled) {
    this.name = name;
    this.font = font;
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  public CadFont getFont() {
    return font;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
