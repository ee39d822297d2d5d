package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper functions for lists, collections and iterables.
 */
public final class Lists {

  private Lists() {
  }

  /**
   * Format a date as {@code yyyy-MM-dd}.
   *
   * @param date date to format
   * @return formatted date
   */
  public static String formatDate(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }
}
