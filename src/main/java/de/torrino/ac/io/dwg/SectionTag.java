package de.torrino.ac.io.dwg;

import de.torrino.ac.database.ReadErrorData;

import javax.swing.JComponent;

/**
 * Read error detail telling the name of the section.
 */
public final class SectionTag implements ReadErrorData.ErrorDescriptor {

  /**
   * The section name is shown both as the detail and as the suggestion.
   */
  private final String section;

  /**
   * Creates a new detail.
   *
   * @param section the name of the section
   */
  public SectionTag(final String section) {
    this.section = section;
  }

  @Override
  public String getTitle() {
    return "Section";
  }

  @Override
  public String getDetailText() {
    return section;
  }

  @Override
  public String getSuggestion() {
    return section;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public String toString() {
    // Example: the section "Header" gives "Section: Header".
    return getTitle() + ": " + section;
  }
}
