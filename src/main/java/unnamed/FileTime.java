package unnamed;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class provides the Windows concept of a FILETIME on Java platforms.
 */
public class FileTime {
    /**
     * FILETIME counts 100-nanosecond ticks since 1601-01-01 UTC.
     */
    private static final Date EPOCH = utcEpoch();
    /**
     * Zero ticks is the epoch itself.
     */
    public static final FileTime ZERO = new FileTime(0);

    private final long ticks;

    private static Date utcEpoch() {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(1601, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    /**
     * Creates a new {@code FileTime} instance from the given {@link ByteBuffer}.
     * @param source The {@code ByteBuffer} containing the {@code FILETIME} value
     */
    public FileTime(ByteBuffer source) {
        // Low 32 bits come first; both halves are made unsigned, e.g. -1 becomes 4294967295,
        // before combining.
        long lo = source.getInt();
        if (lo < 0) lo += 0x100000000L;
        long hi = source.getInt();
        if (hi < 0) hi += 0x100000000L;
        ticks = (hi << 32) | lo;
    }

    /**
     * Internal constructor using directly the "ticks" value.
     * @param ticks The tick count
     */
    private FileTime(long ticks) {
        this.ticks = ticks;
    }

    /**
     * Returns the date this instance represents.
     * @return A {@code Date} containing the instant this {@code FileTime} instance is representing.
     */
    public Date toDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(EPOCH);
        // 864000000000 ticks make one day (86400 s times 10,000,000); whole days are added first.
        calendar.add(Calendar.DAY_OF_YEAR, (int)(ticks / 864000000000L));
        // Leftover ticks become milliseconds, e.g. 15,000,000 ticks give 1500 ms; sub-millisecond
        // parts are dropped.
        calendar.add(Calendar.MILLISECOND, (int) (((ticks % 864000000000L) / 1000) / 10));
        return calendar.getTime();
    }

    /**
     * Returns the number of seconds since the epoch of this instance.
     * @return A double containing the offset of seconds
     */
    public double toSeconds() {
        // Seconds since 1601, not since 1970.
        return ticks / 10000000.0;
    }

    @Override
    public String toString() {
        return String.format("%s (%s s)", toDate(), toSeconds());
    }

}
