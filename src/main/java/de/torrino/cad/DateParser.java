package de.torrino.cad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.JulianDate;

/**
 * Reads the binary date values of table cells.
 */
public final class DateParser
{
    private DateParser()
    {
    }

    /**
     * Parses a date from its binary form: 16 bytes hold a SYSTEMTIME (year, month, day of week,
     * day, hour, minute, second, millisecond as little-endian 16-bit values), 8 bytes a julian day
     * and the milliseconds of that day as little-endian 32-bit values.
     *
     * @param data the raw bytes
     * @return the date, or {@code null} for any other size
     */
    public static Date parse(byte[] data)
    {
        // Both layouts are little-endian; a null array fails here.
        final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length == 16)
        {
            final int year = buffer.getShort();
            final int month = buffer.getShort();
            buffer.getShort(); // the day of the week follows from the date
            final int day = buffer.getShort();
            // SYSTEMTIME months run 1 to 12 and Calendar's from 0. The calendar is lenient and in
            // the default time zone, so day 32 rolls into the next month.
            final Calendar calendar = new GregorianCalendar(year, month - 1, day,
                    buffer.getShort(), buffer.getShort(), buffer.getShort());
            calendar.set(Calendar.MILLISECOND, buffer.getShort());
            return calendar.getTime();
        }
        if (data.length == 8)
        {
            return JulianDate.fromJulianDay(buffer.getInt(), buffer.getInt());
        }
        // Any other length, empty included, gives null.
        return null;
    }
}
