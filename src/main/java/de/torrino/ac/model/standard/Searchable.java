/*
 * Declares objects that expose their text and can be tested against a model context, plus a Span
 * value type and a whitespace-tolerant substring search that produces spans; NONE, with negative
 * start and length, marks no overlap.
 */
package de.torrino.ac.model.standard;

import de.torrino.drawing.model.ModelContext;

import java.util.Objects;

/**
 * Can be consulted to match a search string.
 *
 */
public interface Searchable {
  Span NONE = new Span(-1, -1);

  /**
   * Get the content of this searchable object straight up.
   *
   * @return the string
   */
  String getText();

  /**
   * Tests this object for match with {@code context}.
   * @param context the reference model context
   * @return {@code true} if this object matches the context
   */
  boolean matches(ModelContext context);

  final class Span {
    private final int start;
    private final int length;

    public Span(int start, int length) {
      this.start = start;
      this.length = length;
    }

    public boolean isNonEmpty() {
      return length > 0;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return start + length;
    }

    public int getLength() {
      return length;
    }

    /**
     * Overlap of two half-open ranges: start 2 length 5 (2..7) with start 5 length 4 (5..9) gives
     * start 5 length 2. Empty or disjoint inputs give NONE.
     */
    public Span intersect(Span other) {
      if (isNonEmpty() && other.isNonEmpty()) {
        if (start < other.getEnd() && getEnd() > other.getStart()) {
          int s = Math.max(start, other.getStart());
          int e = Math.min(getEnd(), other.getEnd());
          return new Span(s, e - s);
        }
      }
      return NONE;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Span span = (Span) o;

      if (length != span.length) return false;
      return start == span.start;
    }

    @Override
    public int hashCode() {
      return Objects.hash(length, start);
    }

    public static Span find(final String text, String pattern, int fromIndex) {
      // The array holds the candidate start and matched length; null is returned when nothing
      // matches.
      int[] positions = {fromIndex, 0};
      if (matchAt(text, pattern, positions)) {
        return new Span(positions[0], positions[1]);
      }
      return null;
    }

    /**
     * Tries an exact indexOf first; otherwise matches character by character, letting whitespace
     * runs differ in length, and restarts one position later on any other mismatch. For text "a
     * b" and pattern "a b" it yields start 0, length 4.
     */
    private static boolean matchAt(String text, String pattern, int[] positions) {
      int index = 0;
      loop:
      while (positions[0] + positions[1] != text.length() && index != pattern.length()) {
        int pos = text.indexOf(pattern, positions[0]);
        if (pos >= 0) {
          positions[0] = pos;
          positions[1] = pattern.length();
          return true;
        }
        final char t = text.charAt(positions[0] + positions[1]);
        final char p = pattern.charAt(index);
        if (t == p) {
          positions[1]++;
          index++;
          if (index == pattern.length()) return true;
          continue loop;
        }
        if (index > 0 && Character.isWhitespace(t) && Character.isWhitespace(pattern.charAt(index - 1))) {
          positions[1]++;
          continue loop;
        }
        if (positions[1] > 0 && Character.isWhitespace(p) && Character.isWhitespace(text.charAt(positions[0] + positions[1] - 1))) {
          index++;
          continue loop;
        }
        positions[0]++;
        index = 0;
        positions[1] = 0;
      }
      return false;
    }
  }

}
