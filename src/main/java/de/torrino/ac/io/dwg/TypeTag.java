package de.torrino.ac.io.dwg;

import de.torrino.ac.database.ReadErrorData;

import javax.swing.JComponent;

/**
 * Read error detail telling the object type code and the object class name.
 */
public final class TypeTag implements ReadErrorData.ErrorDescriptor {

  private final int typeCode;
  private final String className;

  /**
   * Creates a new detail.
   *
   * @param typeCode  the object type code of the file
   * @param className the object class name
   */
  public TypeTag(final int typeCode, final String className) {
    this.typeCode = typeCode;
    this.className = className;
  }

  @Override
  public String getTitle() {
    return "Type";
  }

  @Override
  public String getDetailText() {
    // Example: type code 500 with class name "X" gives "X (500)".
    return className + " (" + typeCode + ")";
  }

  @Override
  public String getSuggestion() {
    // The suggestion is the same text as the detail.
    return getDetailText();
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public String toString() {
    // Example: "Type: X (500)".
    return getTitle() + ": " + getDetailText();
  }
}
