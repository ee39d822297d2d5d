package de.torrino.ac.database;

import de.torrino.ac.fonts.FontListener;

/**
 * A common interface for MText and Text.
 */
public interface TextLike extends FontHolder, SpacingSource, ProtoTextConverter {

  /**
   * Returns the stored height of the text.
   *
   * @return the stored height
   */
  double getStoredHeight();

  /**
   * Returns the visible height of the text. It is the stored height,
   * if that is more than 10% of the full text height; otherwise, it is 0.
   *
   * @return the visible height
   */
  default double getVisibleHeight() {
    // The stored height is read once, so the test and the returned value always use the same
    // number.
    final double storedHeight = getStoredHeight();
    // Multiplying avoids dividing by the text height. Text height 2.5 with stored 0.25 gives 2.5
    // <= 2.5, so 0; stored 0.3 gives 3 > 2.5, so 0.3. Exactly 10% counts as hidden.
    if (storedHeight * 10 <= getTextHeight()) {
      // A stored height of 0 also lands here whenever the text height is 0 or more, because 0 * 10
      // is 0.
      return 0;
    } else {
      // The stored height is returned as is, not scaled by the text height.
      return storedHeight;
    }
  }

  /**
   * Gets the horizontal attachment position.
   *
   * @return the horizontal attachment position.
   */
  MTextEntity.Attachment getHorizontalJustification();

  /**
   * Gets the vertical attachment position.
   *
   * @return the vertical attachment position.
   */
  MTextEntity.DrawingDirection getVerticalJustification();

  /**
   * Returns the color for this text.
   * @return the color for this text
   */
  AciColor getColor();

  /**
   * Returns the text to print with the current text style and attributes.
   * @return the text to print with the current text style and attributes
   */
  String getText();

  /**
   * Converts this text into a list of proto texts suitable for rendering.
   *
   * @return an array of {@link ProtoText} elements
   * @param listener the font listener to track the loaded fonts
   */
  @Override
  default ProtoText[] toProtoTexts(FontListener listener) {
    // Both MText and Text take the MText layout path unless an implementation overrides this.
    return TextLayout.layoutMText(getDocument(), getStyle(), getFormattedText(), getTextHeight(), getColor(),
        0, getSpacingFactor(), getHorizontalJustification(), listener);
  }
}
