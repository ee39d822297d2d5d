package de.torrino.ac.io.dwg;

import de.torrino.ac.database.ReadErrorData;

import javax.swing.JComponent;

/**
 * Read error detail telling the name of the object.
 */
public final class NameTag implements ReadErrorData.ErrorDescriptor {

  /**
   * The name is shown both as the detail and as the suggestion.
   */
  private final String name;

  /**
   * Creates a new detail.
   *
   * @param name the name of the object
   */
  public NameTag(final String name) {
    this.name = name;
  }

  @Override
  public String getTitle() {
    return "Object";
  }

  @Override
  public String getDetailText() {
    return name;
  }

  @Override
  public String getSuggestion() {
    return name;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public String toString() {
    // Example: the name "A" gives "Object: A".
    return getTitle() + ": " + name;
  }
}
