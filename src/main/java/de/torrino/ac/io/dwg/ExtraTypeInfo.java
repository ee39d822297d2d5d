package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabeledOption;

/**
 * Label with object type name
 */
public class ExtraTypeInfo extends LabeledOption {

  /**
   * Create new instance with given name
   *
   * @param name object type name
   */
  public ExtraTypeInfo(final String name) {
    // The description key is resolved through the DWG bundle; the name is shown as given.
    super(
            "ExtraTypeInfo",
            "ExtraTypeInfo.description",
            name
    );
  }
}
