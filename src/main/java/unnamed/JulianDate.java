/*
 * Converts between Date values and fractional day numbers. EPOCH, local midnight on 1 January 1993
 * in the default time zone, is day 2448989. Whole days move the calendar and the fraction becomes
 * milliseconds of a 24-hour day.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Provides conversion functions for Julian dates.
 */
public class JulianDate {

  private static final Date EPOCH = new GregorianCalendar(1993, Calendar.JANUARY, 1).getTime();
  private static final long EPOCH_MILLIS = EPOCH.getTime();
  /**
   * This must stay below EPOCH, because static fields initialise in order and fromJulianDay reads
   * EPOCH.
   */
  public static final Date JULIAN_ZERO = fromJulianDay(0);

  public static Date fromJulianDay(final double absoluteDate) {
    final Calendar epoch = new GregorianCalendar();
    epoch.setTime(EPOCH);
    final double day = Math.floor(absoluteDate);
    final double frac = absoluteDate - day;
    // The cast applies to day before the subtraction, so 2448990.25 moves the calendar one day
    // past EPOCH.
    epoch.add(Calendar.DAY_OF_YEAR, (int) day - 2448989);
    // frac is a fraction of 24h
    epoch.add(Calendar.MILLISECOND, (int) Math.round((86400 /* seconds */ * 1000 /* millis */) * frac + 0.5));
    return epoch.getTime();
  }

  public static Date fromJulianDay(final int julianDay, final int millis) {
    final Calendar epoch = new GregorianCalendar();
    epoch.setTime(EPOCH);
    epoch.add(Calendar.DAY_OF_YEAR, julianDay - 2448989);
    epoch.add(Calendar.MILLISECOND, millis);
    return epoch.getTime();
  }

  public static double toJulianDay(Date date) {
    // Elapsed milliseconds since EPOCH are divided by 86400000, so EPOCH plus 36 hours gives
    // 2448990.5.
    return 2448989 + (date.getTime() - EPOCH_MILLIS) / ((double) (86400 /* seconds */ * 1000 /* millis */));
  }

  public static double currentJulianDay() {
    return toJulianDay(new Date());
  }
}
