package de.torrino.cad;

import de.torrino.ac.database.EntityContextVisitor;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import unnamed.DoubleUtil;

public class ConversionUtils {

    /**
     * Decodes a date from 8 bytes (big endian seconds) or 16 bytes (little endian words).
     * Returns {@code null} for other lengths.
     */
    public static Date decodeDate(byte[] date)
    {
        // A null array throws NullPointerException here instead of returning null.
        switch (date.length) {
          case 8:
              // Eight bytes, big endian, most significant byte first, read as seconds and turned
              // into milliseconds below.
              long l = 0;
              for (final byte b : date) {
                  l = (l<<8) + DoubleUtil.toUnsigned(b);
              }
              final Calendar c = new GregorianCalendar();
              c.setTimeInMillis(l * 1000);
              return c.getTime();
          case 16:
              // Each field is a 16-bit little-endian word. Bytes 4 and 5 are skipped; encodeDate
              // writes the day of the week there.
              final int year = (DoubleUtil.toUnsigned(date[1]) << 8) + DoubleUtil.toUnsigned(date[0]);
              final int month = (DoubleUtil.toUnsigned(date[3]) << 8) + DoubleUtil.toUnsigned(date[2]);
              final int day = (DoubleUtil.toUnsigned(date[7]) << 8) + DoubleUtil.toUnsigned(date[6]);
              final int hour = (DoubleUtil.toUnsigned(date[9]) << 8) + DoubleUtil.toUnsigned(date[8]);
              final int minute = (DoubleUtil.toUnsigned(date[11]) << 8) + DoubleUtil.toUnsigned(date[10]);
              final int second = (DoubleUtil.toUnsigned(date[13]) << 8) + DoubleUtil.toUnsigned(date[12]);
              final int millisecond = (DoubleUtil.toUnsigned(date[15]) << 8) + DoubleUtil.toUnsigned(date[14]);
              // The calendar starts at the current time in the default time zone; only the fields
              // set below are replaced.
              final Calendar d = new GregorianCalendar();
              d.set(Calendar.YEAR, year);
              // The stored month is 1-based and Calendar months are 0-based.
              d.set(Calendar.MONTH, month-1);
              d.set(Calendar.DAY_OF_MONTH, day);
              d.set(Calendar.HOUR_OF_DAY, hour);
              d.set(Calendar.MINUTE, minute);
              d.set(Calendar.SECOND, second);
              d.set(Calendar.MILLISECOND, millisecond);
              return d.getTime();
        }
        Debug.warn("Unknown date format with %0 bytes!", date.length);
        return null;
    }


    private static void putWord(byte[] dst, int index, int value)
    {
        // Low byte first; 0x1234 is written as 0x34, 0x12.
        dst[index] = (byte) (value & 0xff);
        dst[index+1] = (byte) ((value >>> 8) & 0xff);
    }



    /**
     * Writes the same 16-byte layout that decodeDate reads: year, month (1-based), day of week,
     * day of month, hour, minute, second and millisecond, each as a little-endian word.
     */
    public static byte[] encodeDate(Date value)
    {
        final byte[] result = new byte[16];
        Calendar cal = new GregorianCalendar();
        cal.setTime(value);
        putWord(result, 0, cal.get(Calendar.YEAR));
        putWord(result, 2, cal.get(Calendar.MONTH)+1);
        putWord(result, 4, cal.get(Calendar.DAY_OF_WEEK));
        putWord(result, 6, cal.get(Calendar.DAY_OF_MONTH));
        putWord(result, 8, cal.get(Calendar.HOUR_OF_DAY));
        putWord(result, 10, cal.get(Calendar.MINUTE));
        putWord(result, 12, cal.get(Calendar.SECOND));
        putWord(result, 14, cal.get(Calendar.MILLISECOND));
        return result;
    }


    /**
     * Loads a drawing from a path.
     * @param loader the {@link DocumentLoader} responsible for loading the file.
     * @param path the path of the resource
     * @param options the options used for reading the file
     * @param logger (optional)
     * @param errors passed on to the loader
     * @param parent passed on to the loader
     * @return the {@link Drawing}
     * @throws Exception if loading fails
     */
    public static Drawing convertString(DocumentLoader loader, String path, DrawingOptions options,
                                        Document logger, ReadErrorData errors, Drawing parent) throws Exception
    {
        return runTimed(loader, () -> loader.load(path, options, logger, errors, parent), logger, errors);
    }


    /**
     * Loads a drawing from a stream.
     * @param loader the {@link DocumentLoader} responsible for loading the stream
     * @param stream the already opened input stream
     * @param location passed on to the loader
     * @param options the options used for reading the file
     * @param logger (optional)
     * @param errors passed on to the loader
     * @param parent passed on to the loader
     * @return the {@link Drawing}
     * @throws Exception if loading fails
     */
    public static Drawing convertStream(DocumentLoader loader, InputStream stream, LocationInfo location, DrawingOptions options,
                                        Document logger, ReadErrorData errors, Drawing parent) throws Exception
    {
        return runTimed(loader, () -> loader.loadFromStream(stream, location, options, logger, errors, parent), logger, errors);
    }


    /**
     * Shared by both convert methods: it loads, then resolves external references, then logs the
     * time taken.
     */
    public static Drawing runTimed(DocumentLoader loader, Callable<Drawing> loadFn,
                                   Document logger, ReadErrorData errors) throws Exception
    {
        final long startTime = System.currentTimeMillis();
        try {
            Drawing drawing = loadFn.call();
            // External references are loaded before the duration is taken, so the logged time
            // includes them.
            drawing.loadXrefs(loader, errors);
            // Opens a group on the drawing; runConversion is the one that calls endGroup.
            drawing.startGroup();
            final long duration = System.currentTimeMillis() - startTime;
            // Logged through the drawing, not the logger argument. Both units are passed: 1234 ms
            // is also given as 1.234 s.
            drawing.logFormat("msgReadDuration", duration, duration / 1000.0);
            return drawing;
        } catch (Throwable t) {
            // The logger is optional; any Throwable is reported when a logger exists and is always
            // rethrown unchanged.
            if (logger != null) {
                logger.logException(t);
            }
            throw t;
        }
    }


    /**
     * Runs the converter on the drawing and logs the duration.
     *
     * @param converter the converter
     * @param drawing the drawing to be converted.
     */
    public static void runConversion(EntityContextVisitor<?> converter, Drawing drawing)
    {
        drawing.logKey("msgStartingConv");
        final long startTime = System.currentTimeMillis();
        // The duration covers only the visit itself, not the start message logged before it.
        converter.visitDrawing(drawing);
        final long duration = System.currentTimeMillis() - startTime;
        drawing.logFormat("msgConvDuration", duration, duration / 1000.0);
        // Closes the group opened in runTimed, so the finish message lands outside it.
        drawing.endGroup();
        drawing.logKey("msgFinishedConv");
    }
}
