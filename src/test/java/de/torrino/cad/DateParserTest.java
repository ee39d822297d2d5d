/*
 * Checks DateParser.parse on its two accepted sizes: 16 bytes read as eight little-endian shorts,
 * and 8 bytes read as two little-endian ints passed to the Julian day conversion. Any other size
 * gives null. Dates written by ConversionUtils.encodeDate are read back equal by both
 * DateParser.parse and ConversionUtils.decodeDate.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import unnamed.JulianDate;

class DateParserTest
{
    @Test
    void readsSystemTime()
    {
        ByteBuffer data = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The shorts follow the SYSTEMTIME layout (year, month, day of week, day, hour, minute,
        // second, millisecond), so the third value, 2, is the day of the week and plays no part in
        // the expected date.
        for (int value : new int[] { 2021, 3, 2, 9, 14, 30, 5, 250 })
        {
            data.putShort((short) value);
        }
        // Calendar months count from zero, so MARCH is 2 while the data holds 3.
        Calendar expected = new GregorianCalendar(2021, Calendar.MARCH, 9, 14, 30, 5);
        expected.set(Calendar.MILLISECOND, 250);
        assertEquals(expected.getTime(), DateParser.parse(data.array()));
    }

    @Test
    void afternoonSystemTimeIsWrittenAndReadBackWithItsHour()
    {
        Calendar afternoon = new GregorianCalendar(2021, Calendar.MARCH, 9, 14, 30, 5);
        // The hour 14 lies past noon, so a write or read that dropped the afternoon would give a
        // different time.
        byte[] data = ConversionUtils.encodeDate(afternoon.getTime());
        assertEquals(afternoon.getTime(), DateParser.parse(data));
        assertEquals(afternoon.getTime(), ConversionUtils.decodeDate(data));
    }

    @Test
    void readsJulianDays()
    {
        byte[] data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(2459283).putInt(1000).array();
        // The expected date comes from the same conversion with the same two ints, so this checks
        // the byte layout and not the conversion itself.
        Date expected = JulianDate.fromJulianDay(2459283, 1000);
        assertEquals(expected, DateParser.parse(data));
    }

    @Test
    void rejectsOtherSizes()
    {
        assertNull(DateParser.parse(new byte[4]));
    }
}
