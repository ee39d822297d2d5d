package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabeledOption;

/**
 * Label with location name
 */
public class ExtraLocationInfo extends LabeledOption {

  /**
   * Create new instance with given name
   *
   * @param name location name
   */
  public ExtraLocationInfo(final String name) {
    // The name is shown as given; only the description key goes through the DWG bundle.
    super(
            "ExtraLocationInfo",
            "ExtraLocationInfo.description",
            name
    );
  }
}
