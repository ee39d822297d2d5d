/*
 * Supplies the default-locale warning texts for spatial model conversion as key/value rows through
 * ListResourceBundle; %0 and %1 are placeholders that the code using these keys fills in.
 */
package de.torrino.ac.model.standard.spatial;

import java.util.ListResourceBundle;

/**
 * Resources for this package.
 *
 */
@SuppressWarnings("UtilityClass")
public class ModelStandardSpatialResourceBundle extends ListResourceBundle {

  /** Messages. */
  private static final Object[][] MESSAGES = {
      { "warn!XRefUnsupported", "BLOCK '%0' referencing external file '%1' is not converted!" },
      { "warn!acisErrors", "%1 errors when converting ACIS data of %0! Graphical representation may be incomplete." },
      { "warn!acisEmpty", "No graphical representation for ACIS data of %0!" },
      { "warn!acisException", "Canceled conversion of ACIS data of %0! Reason: %1" },
      { "warn!dimNoBlock", "Dimension %0 cannot be displayed, because the dimension block is missing or empty!" },
  };

  @Override
  public Object[][] getContents() {
    // Returns the shared array itself rather than a copy; each row pairs a message key with its
    // text.
    return MESSAGES;
  }

}
