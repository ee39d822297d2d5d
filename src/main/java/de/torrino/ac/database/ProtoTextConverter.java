package de.torrino.ac.database;

import java.awt.Shape;
import java.util.Collection;

import de.torrino.ac.fonts.FontListener;
import unnamed.Transform;

/**
 * Interface for entities that are able to convert their text contents
 * into an array of ProtoText instances and further into
 * {@link ProtoTextConverter.PathEntry PathEntry} instances.
 */
public interface ProtoTextConverter {
  /**
   * This method converts entities' text contents into a flat array of ProtoText.
   *
   * @param fontListener font listener
   * @return an array of ProtoText
   */
  ProtoText[] toProtoTexts(FontListener fontListener);

  /**
   * Get the transformation for the given ProtoText array.
   *
   * @param content the results of toProtoTexts()
   * @return transformation for the text
   */
  Transform toGeometry(ProtoText[] content);

  /**
   * This method converts the "content" array of ProtoText into path entries.
   *
   * @param content the results of toProtoTexts()
   * @return the path entries of all ProtoText instances
   */
  Collection<PathEntry> toPathEntries(ProtoText[] content);

  /**
   * Simple structure to hold shape and attributes
   */
  public static class PathEntry {
    /**
     * Immutable holder; filled tells whether the shape is filled or only outlined.
     */
    private final Shape shape;
    private final AciColor color;
    private final boolean filled;

    /**
     * The shape is stored as given, not copied.
     */
    public PathEntry(final Shape shape, final AciColor color, final boolean filled) {
      this.shape = shape;
      this.color = color;
      this.filled = filled;
    }

    public Shape getShape() {
      return shape;
    }

    public AciColor getColor() {
      return color;
    }

    public boolean isFilled() {
      return filled;
    }
  }
}
