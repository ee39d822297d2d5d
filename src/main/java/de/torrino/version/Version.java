package de.torrino.version;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A module version of the form {@code major.minor.patch+yyyyMMdd-HHmmss}, where the build part
 * after the plus sign carries the build date.
 */
public final class Version implements Comparable<Version> {

  /** Pattern of a version text: dotted numbers, optionally followed by {@code +build}. */
  private static final Pattern PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)*)(?:\\+([0-9A-Za-z.-]+))?");

  /** Format of the build part that carries a date. */
  private static final String DATE_FORMAT = "yyyyMMdd-HHmmss";

  private final int[] numbers;
  /**
   * The text after '+', or null when the version has none.
   */
  private final String build;

  private Version(int[] numbers, String build) {
    this.numbers = numbers;
    this.build = build;
  }

  /**
   * Parse a version text.
   *
   * @param text version text, e.g. {@code 3.16.19+20240219-140621}
   * @return the version, or {@code null} if the text is no version
   */
  public static Version parse(String text) {
    if (text == null) {
      return null;
    }
    // White space at either end is ignored; the rest must match the pattern as a whole.
    final Matcher m = PATTERN.matcher(text.trim());
    if (!m.matches()) {
      return null;
    }
    // The pattern allows only digits here, but a number above Integer.MAX_VALUE throws
    // NumberFormatException. Example: "3.16.19" gives {3, 16, 19}.
    final int[] numbers = Arrays.stream(m.group(1).split("\\.")).mapToInt(Integer::parseInt).toArray();
    return new Version(numbers, m.group(2));
  }

  /**
   * Get the build date carried in the build part.
   *
   * @return build date, or {@code null} if the build part is no date
   */
  public Date getDate() {
    if (build == null) {
      return null;
    }
    // A new format for each call, because SimpleDateFormat is not thread-safe. The time is read in
    // the default time zone.
    final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
    // Strict parsing: a month of 13 gives null instead of rolling over into the next year.
    format.setLenient(false);
    try {
      // parse(String) needs only the start of the text to match; characters after the date are
      // ignored.
      return format.parse(build);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Is this version newer than another one? Only the numbers count, not the build part.
   *
   * @param other other version
   * @return {@code true} if this version is newer
   */
  public boolean isNewerThan(Version other) {
    // Build parts do not count: 1.0+a is not newer than 1.0+b.
    return compareTo(other) > 0;
  }

  @Override
  public int compareTo(Version other) {
    final int len = Math.max(numbers.length, other.numbers.length);
    for (int i = 0; i < len; ++i) {
      // Missing parts count as 0, so 1.2 and 1.2.0 compare as 0.
      final int a = i < numbers.length ? numbers[i] : 0;
      final int b = i < other.numbers.length ? other.numbers[i] : 0;
      if (a != b) {
        return Integer.compare(a, b);
      }
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Unlike compareTo, this also compares the number of parts and the build, so 1.2 and 1.2.0 are
    // not equal.
    return o instanceof Version && Arrays.equals(numbers, ((Version) o).numbers)
           && java.util.Objects.equals(build, ((Version) o).build);
  }

  @Override
  public int hashCode() {
    return 31 * Arrays.hashCode(numbers) + java.util.Objects.hashCode(build);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (int n : numbers) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(n);
    }
    // Numbers print without leading zeros: "01.2" parses and prints as 1.2.
    return build == null ? sb.toString() : sb.append('+').append(build).toString();
  }
}
