package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;

import unnamed.ElementAccess;

/**
 * An abstract source for line spacing information.
 */
public interface SpacingSource {

  /**
   * Returns the document.
   * @return the document
   */
  Drawing getDocument();

  /**
   * Returns the text height for the text within the line spacing box.
   * @return the text height for the text within the line spacing box
   */
  double getTextHeight();

  /**
   * Returns the spacing style.
   *
   * @return the spacing style
   */
  LineSpacingStyle getSpacingStyle();
  /**
   * Returns the spacing factor.
   *
   * @return the spacing factor
   */
  double getSpacingFactor();

  /**
   * Enumeration of style codes for line spacing.
   */
  enum LineSpacingStyle {
    /**
     * Line spacing is a minimum distance.
     */
    AtLeast(1, "valSPACING_LEAST"),

    /**
     * The line spacing distance is exactly as given.
     */
    Exact(2, "valSPACING_EXACT");

    /**
     * The code is stored apart from the ordinal, but fromCode assumes code equals ordinal plus
     * one.
     */
    LineSpacingStyle(int code, String messageKey) {
      this.code = (short) code;
      this.messageKey = messageKey;
    }

    private final short code;

    private final String messageKey;

    /**
     * Returns the internal constant of this style.
     *
     * @return the internal constant
     */
    public short getCode() {
      return this.code;
    }

    /**
     * Returns a display name for this style.
     *
     * @return a display name
     */
    public String getDisplayName() {
      return Messages.getString(this.messageKey);
    }

    /**
     * Returns a {@link LineSpacingStyle} for an internal code.
     * If the code is unknown, a fallback value will be returned.
     *
     * @param code     the code to look for
     * @param fallback the fallback value
     * @return the identified style, or the fallback if it can't be identified
     */
    public static LineSpacingStyle fromCode(int code, LineSpacingStyle fallback) {
      // Codes are 1-based: 1 is AtLeast, 2 is Exact. Subtracting one indexes VALUES, so the
      // constant order must follow the codes. Code 0 or 3 gives the fallback.
      return ElementAccess.getOrDefault(VALUES, code-1, fallback);
    }

    /**
     * Cached once, because values() returns a new array copy on every call.
     */
    private final static LineSpacingStyle[] VALUES = LineSpacingStyle.values();
  }
}
