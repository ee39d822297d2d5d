/*
 * Searches a byte array for a fixed, non-empty byte sequence in a Boyer-Moore-like way. The
 * constructor fills a 256-slot table that lists, for each byte value, the negated positions where
 * that value occurs in the sequence. searchFrom reads the byte at the end of the current window
 * and follows those table entries through matchFrom. It then either returns a hit index or jumps
 * ahead by an amount derived from the failed candidates. indexOf and indexOfFrom search to the end
 * of the array, and equality and hashing depend only on the sequence contents.
 */
package unnamed;

import java.util.Arrays;

/**
 * Boyer-Moore like search for a byte sentinel, using a table which holds the
 * sentinel positions for each byte value.
 */
public class ByteSentinelSearch {
  private final byte[] sentinel;
  /**
   * One slot per unsigned byte value: null when the value does not occur in the sentinel,
   * otherwise its negated positions, latest first. For sentinel {0a, 0d, 0a}, slot 0x0a holds {-2,
   * 0} and slot 0x0d holds {-1}.
   */
  private final int[][] shiftTable = new int[0xff + 1][];


  /**
   * Ctor.
   *
   * @param sentinel the sentinel to search for
   */
  public ByteSentinelSearch(byte... sentinel) {
    // Rejected here, so every later use can rely on a sentinel length of at least 1.
    if (sentinel.length == 0) {
      throw new IllegalArgumentException("Empty sentinel is not allowed!");  // NON-NLS
    }
    // The array is stored as passed and only read afterwards; getSentinel hands out a clone so
    // callers cannot alter what the table was built from.
    this.sentinel = sentinel;
    buildShiftTable();
  }

  /**
   * see {@link #ByteSentinelSearch(byte...)}
   *
   * @param sentinel the sentinel, has to contain [0 ... 0xff]
   */
  public ByteSentinelSearch(final int... sentinel) {
    this(Lists.toByteArray(sentinel));
  }

  public byte[] getSentinel() {
    return sentinel.clone();
  }

  private void buildShiftTable() {
    for (int i = 0; i < sentinel.length; i++) {
      final int value = DoubleUtil.toUnsignedInt(sentinel[i]);
      if (shiftTable[value] == null) {
        // Later occurrences are prepended, so each slot lists its positions from last to first.
        shiftTable[value] = new int[]{-i};
      } else {
        final int length = shiftTable[value].length;
        final int[] newTable = new int[length + 1];
        newTable[0] = -i;
        System.arraycopy(shiftTable[value], 0, newTable, 1, length);
        shiftTable[value] = newTable;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ByteSentinelSearch that = (ByteSentinelSearch)o;

    return Arrays.equals(sentinel, that.sentinel);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(sentinel);
  }

  public int length() {
    return sentinel.length;
  }

  public boolean matchesAt(final byte[] bytes, final int start, final int maxLength) {
    // A length beyond the sentinel never matches, and a length of 0 matches trivially. Only the
    // first maxLength bytes are compared, so a prefix of the sentinel can match.
    if (maxLength > sentinel.length) return false;
    for (int i = 0; i < maxLength; i++) {
      if (sentinel[i] != bytes[start + i]) return false;
    }
    return true;
  }

  /**
   * Looks for the sentinel in the buffer from index 0 to <code>bytes.length</code>
   *
   * @param bytes the buffer to search in
   * @return -1 for 'not found', or the index of found element
   */
  public int indexOf(final byte[] bytes) {
    return indexOfFrom(bytes, 0);
  }

  /**
   * Search until the end of the array
   */
  public int indexOfFrom(final byte[] bytes, int start) {
    return searchFrom(bytes, start, bytes.length);
  }

  public int searchFrom(final byte[] bytes, int start, final int end) {
    //noinspection AssignmentToMethodParameter
    while (start < end) {
      // The probe is the last byte of the window, clipped to end - 1: with start 8, sentinel
      // length 4 and end 10, checkIndex is 9.
      final int checkIndex = Math.min(start + sentinel.length, end) - 1;
      final int[] possiblePositions = shiftTable[DoubleUtil.toUnsignedInt(bytes[checkIndex])];
      if (possiblePositions != null) {
        int diff = 0;
        for (int possiblePosition : possiblePositions) {
          // A non-negative result is the index of a hit; a negative one is a backward distance,
          // and the most negative one is kept.
          final int offset = matchFrom(bytes, start, checkIndex, possiblePosition);
          if (offset >= 0) return offset;
          else diff = Math.min(offset, diff);
        }

        // Advances by at least 1; a lone failed offset-0 candidate on a 4-byte sentinel returns
        // -3, so start moves by 4.
        start += 1 - diff;
      } else {
        // The probed byte occurs nowhere in the sentinel, so the whole window length is skipped.
        start += sentinel.length;
      }
    }
    return -1;
  }

  private int matchFrom(final byte[] bytes, final int start, final int checkIndex, final int offset) {
    if (offset == 0) {
      // Offset 0 puts the candidate start at checkIndex. The comparison runs up to bytes.length
      // rather than the search end, so a sentinel prefix at the very end of the array is reported.
      // A failure yields 1 - length.
      return matchesAt(bytes, checkIndex, Math.min(bytes.length - checkIndex, sentinel.length))
             ? checkIndex
             : 1 - sentinel.length;
    }
    final int candidatePosition = checkIndex + offset;
    // A candidate that would start before the window's start gives back its negative distance from
    // start.
    if (candidatePosition < start) return candidatePosition - start;

    final int[] moreOffsets = shiftTable[DoubleUtil.toUnsignedInt(bytes[candidatePosition])];
    // Walks back to the byte at candidatePosition; if that byte is absent from the table, the
    // candidate chain ends here.
    if (moreOffsets == null) return -offset - sentinel.length;
    int diff = -offset - sentinel.length;
    // The recursion continues from candidatePosition with that byte's own offsets until an offset
    // of 0 triggers a real comparison.
    for (int possiblePosition : moreOffsets) {
      final int candidateOffset = matchFrom(bytes, start, candidatePosition, possiblePosition);
      if (candidateOffset >= 0) return candidateOffset;
      else diff = Math.min(candidateOffset, diff);
    }
    return diff;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder(4 * length() + 3);
    builder.append("{ ");  // NON-NLS
    boolean first = true;
    for (byte c : sentinel) {
      if (first) first = false;
      else builder.append(", ");  // NON-NLS
      // Two lowercase hex digits per byte, giving for example "{ 0a, 0d }".
      builder.append(String.format("%02x", c));  // NON-NLS
    }
    return builder.append(" }").toString();  // NON-NLS
  }
}
