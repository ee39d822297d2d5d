package de.torrino.ac.database;

/**
 * Interface for functions that look up a character in a composite value object,
 * such as a {@link CharSequence}.
 */
@FunctionalInterface
public interface CharLookup {
  /**
   * Returns the character at a specific index.
   *
   * @param index    the index to return the character from
   * @return the character at that position, or {@code '\uffff'} if there is none
   */
  char charAt(int index);

  /**
   * Returns the character at a specific index.
   *
   * @param index    the index to return the character from
   * @param fallback the fallback character, in case the provider returns
   *                 {@code '\uffff'}.
   * @return the character at that position, or the fallback character if there is none
   */
  default char charAtOr(int index, char fallback) {
    final char c = charAt(index);
    // U+FFFF is the no-character sentinel, so a real U+FFFF at that index also yields the
    // fallback.
    return c == '\uffff' ? fallback : c;
  }
}
