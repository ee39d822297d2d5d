/*
 * Reads DXF-style groups (a code followed by its value) from a stream that may be plain text,
 * binary, or ZIP, gzip or bzip2 compressed. The constructor runs detectFormat, which unwraps any
 * compression into decodedStream, skips a byte order mark, and compares the first bytes against
 * the binary sentinel and four other headers. It records the result as flags in fileType and picks
 * a ValueReader. Bytes then flow from decodedStream through a 64 KiB buffer whose absolute
 * position is tracked by bufferOffset and bufferPos, and markAhead and resetToMark give lookahead
 * over it. readTag asks the ValueReader for the next group code and leaves the raw value stored,
 * after which the Tag type calls back into the get methods to convert it. The text reader can swap
 * itself for a lenient or comma-decimal reader when a value fails to parse, and that replacement
 * stays for the rest of the input.
 */
package unnamed;

import de.torrino.cad.ZipFormatException;
import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.DrawingException;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.i18n.Messages;
import de.torrino.util.ByteOrderMark;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class DxfReader implements ValueAccessor, FileHeaders, Closeable
{
    /**
     * Read once when the class loads from the boolean setting "no.enhanced.text.helper" (default
     * false); when true, applyOptions never switches string values to the font-aware transform.
     */
    private static final boolean noEnhancedTextHelper = ImageUtils.getBooleanProperty("no.enhanced.text.helper", false);

    /**
     * Anchored at the start, so find() only takes a leading number-like prefix: optional sign,
     * then NaN, Infinity, 1.#INF, digits with optional fraction and exponent, or a leading-dot
     * form; for "-.5e3xyz" the match is "-.5e3".
     */
    private static final Pattern doublePattern = Pattern
            .compile("^[+-]?(NaN|Infinity|1\\.#INF|((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?))");

    /**
     * Not anchored, so find() picks the first signed run of digits anywhere in the text, e.g.
     * "x-12y" gives "-12".
     */
    private static final Pattern integerPattern = Pattern.compile("[+-]?\\d+");

    /**
     * Index of the next unread byte in buffer.
     */
    protected int					bufferPos = 0;
    /**
     * Absolute decoded-stream position saved by markAhead; -1 until the first mark.
     */
    protected long					markPos = -1;
    protected final byte[]			buffer = new byte[65536];
    /**
     * Absolute decoded-stream position of buffer[0]; getPosition adds bufferPos to it.
     */
    protected long					bufferOffset = 0L;
    /**
     * Number of valid bytes in buffer, or -1 once the decoded stream reached end of input, after
     * which fillBuffer returns false without reading again.
     */
    protected int					bufferLength = 0;
    // Flags: 0x0001 DXF, 0x8000 binary, 0x00F0 further header found,
    // 0x1000 zip, 0x2000 gzip, 0x4000 other compression
    protected int					fileType = 0;
    /**
     * Starts as the size given to the constructor, becomes the chosen ZIP entry's size (which
     * ZipEntry reports as -1 when unknown), and is -1 for gzip or bzip2 input.
     */
    protected long					length = -1L;
    private   LocationInfo			source = null;

    private int				lineCount = 0;
    /**
     * The group returned by the last readTag; null until the first call, so getGroupCode,
     * getStringValue and getDoubleValue need a prior readTag or next.
     */
    private Tag				currentTag;

    /**
     * Only set when detectFormat runs with own true; the public constructor passes false, so close
     * then closes just decodedStream.
     */
    private InputStream				stream = null;
    /**
     * The stream all reads go through: the decompressing stream or the raw input, in either case
     * one that supports mark by the time detectFormat returns.
     */
    private InputStream				decodedStream = null;
    /**
     * Set in detectFormat only when no shape or font flag (0xF0) was found; TextReader may later
     * replace it with AltTextReader or GenerousTextReader.
     */
    private ValueReader				valueReader = null;
    /**
     * Applied by TextReader to string groups of type -1 and 1 only; applyOptions may set
     * FONT_AWARE.
     */
    private StringTransform			stringDecoder = StringTransform.PLAIN;
    /**
     * Whatever ByteOrderMark.read returned at the start of decodedStream; null when none was seen.
     */
    private ByteOrderMark  byteOrderMark = null;

    static
    {
        // Load the translations for the messages used here
        Messages.registerBundle("de.torrino.ac.db.AcDrawingResourceBundle");
    }

	/**
	 * Must run before any value is read, as it sets decodedStream, fileType and valueReader. own
	 * decides whether close also closes is; checkZip turns on the compression probes and also the
	 * search for the four non-DXF headers.
	 */
	private void detectFormat(InputStream is, boolean own, boolean checkZip) throws DrawingException
	{
		if (own)
		{
			stream = is;
		}

		// Marking is needed, so wrap streams which do not support it
		if (!is.markSupported())
		{
			is = new BufferedInputStream(is);
		}
		// The 256-byte read limit lets each failed compression probe rewind to the start, provided
		// it read no more than that.
		is.mark(256);

		try
		{
			// Check for ZIP
			if (checkZip)
    		{
    			try
    			{
    				ZipInputStream zip = new ZipInputStream(is);
    				ZipEntry ze      = null;
    				ZipEntry ze_dxf  = null;

    				// Stops at the first entry whose name ends in .dxf, ignoring case; otherwise
    				// ze_dxf keeps the first entry and the loop runs to the end with ze null.
    				while ((ze = zip.getNextEntry()) != null)
        			{
    					if (ze.getName().toLowerCase().endsWith(".dxf"))
    					{
    						ze_dxf = ze;
    						break;
    					}
    					if (ze_dxf == null)
    					{
    						ze_dxf = ze;
    					}
        			}
    				// Both are null only when no entry at all was found, which is also what
    				// non-ZIP data gives; the ZipException sends control to the gzip probe below.
    				if ((ze_dxf == null) && (ze == null))
        			{
        				// no entries, so something is wrong
        				Debug.warn("First ZipEntry is null (probably okay).");
        				throw new ZipException();
        			}
    				// ze is null only when no .dxf entry was found, so the stream was read past
    				// ze_dxf; it is rewound and reopened so reads come from the first entry, which
    				// is ze_dxf.
    				if (ze == null)
    				{
    					is.reset();
    					zip = new ZipInputStream(is);
    					zip.getNextEntry();
    				}
    				// From here length describes the uncompressed entry, not the archive.
    				length = ze_dxf.getSize();

    				decodedStream = zip;
    				fileType |= 0x1000;
    			}
    			catch (ZipException zex)
    			{
                    // Not a ZIP archive: rewind, mark again, then try gzip, whose constructor
                    // reads the header and throws an IOException if it does not match.
                    is.reset();
    				is.mark(256);

    				Debug.message("ZipException (probably ok): %0", zex);

    				try
    				{
	    				decodedStream = new GZIPInputStream(is);
	    				length = -1L;
	    				fileType |= 0x2000;
    				}
    				catch (java.io.IOException ioex)
    				{
    					Debug.message("IOException (probably ok): %0", ioex);

	                    is.reset();
	    				is.mark(256);

	    				try
	    				{
		    				// Last probe is bzip2; any failure there rewinds and falls back to
		    				// reading is uncompressed.
		    				decodedStream = new de.torrino.util.io.Bzip2InputStream(is);
		    				length = -1L;
		    				fileType |= 0x4000;
	    				}
	    				catch (Throwable t)
	    				{
	    					Debug.message("IOException (probably ok): %0", ioex);
	    					is.reset();
	    					decodedStream = is;
	    				}
    				}
    			}
    			catch (Throwable t)
    			{
    				// Only failures from the ZIP attempt itself land here; exceptions raised while
    				// handling gzip and bzip2 above pass to the outer catches instead.
    				throw new ZipFormatException(t);
    			}

        		// ZipInputStream and GZIPInputStream do not support mark, and markAhead and
        		// resetToMark rely on it.
        		if (!decodedStream.markSupported())
        		{
        			decodedStream = new BufferedInputStream(decodedStream);
        		}
    		}
    		else
    		{
    			decodedStream = is;
    		}

    		// Skip a possible byte order mark
    		readByteOrderMark();

    		// Check for the binary DXF sentinel
    		fillBuffer();
    		// The buffer was just filled, so a short sentinel is normally marked inside the buffer
    		// alone; markPos is the position right after any byte order mark.
    		markAhead(BINARY_DXF.length);

    		byte[] check_header = new byte[BINARY_DXF.length];
    		fillArray(check_header);

    		// A binary DXF sets both the DXF bit and the binary bit (0x8001), and the position
    		// stays after the sentinel.
    		if (ImageUtils.regionEquals(check_header, 0, BINARY_DXF, 0, BINARY_DXF.length))
    		{
    			fileType |= 0x8001;
    		}
			else if (!checkZip || !detectSentinel())
    		{
    			// Reset any changes to stream position
    			resetToMark();
    			// Reached when the input is neither binary DXF nor, with checkZip, one of the
    			// other headers; the bytes just read were given back by resetToMark and the input
    			// is treated as text DXF. Without checkZip the other headers are never probed.
    			fileType |= 1;
    		}
        }
        catch (java.lang.InternalError ie)
        {
            // An InternalError carrying this message is reported as a ZIP format error; any other
            // InternalError is rethrown.
            final String IE_INVALID_COMPRESSION_METHOD = "invalid compression method";
            if (IE_INVALID_COMPRESSION_METHOD.equals(ie.getMessage()))
            {
                throw new ZipFormatException(ie);
            }
            throw ie;
        }
		catch (ZipException zex)
		{
			throw new ZipFormatException(zex);
		}
		catch (IOException ioex)
		{
			throw new DrawingException("err!IO", "[input stream]", ioex.getMessage());
		}

		Debug.trace("File type: " + fileType);

		// Shape and font inputs, with any 0xF0 flag, get no valueReader, so the read and get
		// methods here are only usable for DXF input.
		if ((fileType & 0xF0) == 0)
		{
			if ((fileType & 0x8000) != 0)
			{
				valueReader = new BinaryReader();
			}
			else
			{
				valueReader = new TextReader();
			}
		}
	}

    /**
     * Must run before fillBuffer, since it reads decodedStream directly and the buffer would
     * otherwise already hold those bytes.
     */
    private void readByteOrderMark() throws DrawingException
    {
        try
        {
            this.byteOrderMark = ByteOrderMark.read(this.decodedStream);
            if (this.byteOrderMark != null)
            {
                Debug.warn("Skipped BOM %0", this.byteOrderMark);
            }
        }
        catch (java.io.IOException ioex)
        {
            throw new DrawingException("err!IO", "[input stream]", ioex.getMessage());
        }
    }

    public ByteOrderMark getByteOrderMark()
    {
        return this.byteOrderMark;
    }

    /**
     * Tries SHAPES_1_0, SHAPES_1_1, BIGFONT_1_0 and UNIFONT_1_0 in that order from the mark set in
     * detectFormat. A match sets the binary bit plus 16, 32, 64 or 128 respectively and leaves the
     * position after that header; no match returns false and the caller rewinds.
     */
    private boolean detectSentinel() throws DrawingException, IOException
    {
        byte[][] headers = new byte[][]{SHAPES_1_0, SHAPES_1_1, BIGFONT_1_0, UNIFONT_1_0};
        final int[] flags = new int[]{16, 32, 64, 128};

        for (int i = 0; i < headers.length; i++)
        {
            // Each try starts again at the mark; calling markAhead at the same position keeps
            // markPos but makes sure the stream is marked if the header runs past the buffer.
            resetToMark();
            markAhead(headers[i].length);

            byte[] check_header = new byte[headers[i].length];
            fillArray(check_header);

            if (ImageUtils.regionEquals(check_header, 0, headers[i], 0, headers[i].length))
            {
                fileType |= (0x8000 | flags[i]);
                return true;
            }
        }

        return false;
    }

	/**
	 * full_filesize is what getLength reports unless ZIP, gzip or bzip2 detection replaces it.
	 */
	public DxfReader(InputStream is, long full_filesize, LocationInfo source, boolean check_for_zip) throws DrawingException
	{
		this.length = full_filesize;
		this.source = source;
		detectFormat(is, false, check_for_zip);
	}

	public int getFileType()
	{
		return fileType;
	}

	/**
	 * Closes decodedStream, then stream, in separate try blocks, so a failure on the first still
	 * lets the second close; nulling both makes a second close do nothing.
	 */
	@Override
	public void close()
	{
		try
		{
			Debug.message("Closing dedicated stream. Read %0 lines.", lineCount);
			if (decodedStream != null)
			{
				decodedStream.close();
			}
		}
		catch (IOException ioex)
		{
			Debug.warn(ioex);
		}
		finally
		{
			decodedStream = null;
		}

		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException ioex)
		{
			Debug.warn(ioex);
		}
		finally
		{
			stream = null;
		}
	}

	/**
	 * Refills only when every buffered byte has been consumed, advancing bufferOffset past the old
	 * contents first so positions stay absolute; after a full 65536-byte buffer, bufferOffset
	 * rises by 65536 and bufferPos returns to 0.
	 */
	private boolean fillBuffer() throws IOException
	{
		if (bufferPos < bufferLength)
		{
			return true;
		}

		if (bufferLength == -1)
		{
			return false;
		}

		bufferOffset += bufferLength;
		bufferLength = decodedStream.read(buffer);
		bufferPos = 0;

		return (bufferLength != -1);
	}

	/**
	 * Returns the byte signed, so 0xFF comes back as -1; end of input is a DrawingException, not a
	 * -1 return.
	 */
	protected byte readByte() throws DrawingException, IOException
	{
		if (!fillBuffer())
		{
			throw new DrawingException("err!EOF");
		}

		return buffer[bufferPos++];
	}

    /*
     * Copies a range of the array, returns the array itself if the range covers all of it.
     */
	private static byte[] copyOfRange(byte[] original, int from, int newLength)
	{
        if ((from == 0) && (newLength == original.length))
        {
            return original;
        }

        byte[] tmp = new byte[newLength];
        System.arraycopy(original, from, tmp, 0, newLength);
        return tmp;
	}

	protected int fillArray(byte[] array) throws DrawingException, IOException
	{
		return fillArrayRange(array, 0, array.length);
	}

	/**
	 * Takes the bytes from the buffer when they fit with at least one byte left over. Otherwise it
	 * drains the buffer, empties it and reads the remainder straight from decodedStream in a
	 * single read call, so the returned count can be below length. Example: bufferOffset 0,
	 * bufferLength 100, bufferPos 97 and length 8 copy 3 bytes and set bufferOffset to 100; if
	 * read delivers 5, the offset becomes 105, matching 97 + 8.
	 */
	protected int fillArrayRange(byte[] array, final int start, final int length) throws DrawingException, IOException
	{
		if (!fillBuffer())
		{
			throw new DrawingException("err!EOF");
		}

		final int restInBuffer = bufferLength - bufferPos;

		// Strictly less, so a request equal to the rest also takes the drain path, where the
		// stream read is asked for 0 bytes.
		if (length < restInBuffer)
		{
			// Array will fit in buffer with data left
			System.arraycopy(buffer, bufferPos, array, start, length);
			bufferPos += length;

			return length;
		}

		// Fill rest of buffer
		System.arraycopy(buffer, bufferPos, array, start, restInBuffer);

		// The buffer is dropped so bytes read directly into array are not served again from
		// buffer, while bufferOffset still counts them.
		bufferOffset += bufferLength;
		bufferPos = 0;
		bufferLength = 0;

		final int r = decodedStream.read(array, start + restInBuffer, length - restInBuffer);
		// End of input: the -1 stops fillBuffer from reading again, and only the bytes the buffer
		// gave are counted.
		if (r < 0)
		{
			bufferLength = -1;
			return restInBuffer;
		}

		bufferOffset += r;

		return restInBuffer + r;
	}

	/**
	 * Reads all data until line separator or EOF.
	 *
	 * @return byte array with data
	 */
	byte[] readLine() throws DrawingException, IOException
	{
		byte c = 0;

		final int from = bufferPos;
		while (bufferPos < bufferLength && (c = buffer[bufferPos]) != '\n' && c != '\r')
		{
			++bufferPos;
		}

		// c keeps the last scanned byte, which is a terminator only when the loop stopped on one.
		if ((c == '\n') || (c == '\r'))
		{
			++bufferPos;
			// Copy to tmp buffer as the buffer gets reused
			byte[] tmp = copyOfRange(buffer, from, bufferPos - from - 1);
			try
			{
				// CR plus LF sum to 23, and c is CR or LF, so only the opposite terminator
				// matches: \r\n or \n\r is consumed as one line end, while for \n\n the second
				// byte is stepped back to end an empty next line. End of input here just returns
				// the line.
				if (readByte() + c != '\n' + '\r' && bufferPos > 0)
				{
				    bufferPos--;
				}
			}
			catch (DrawingException eofex)
			{
			    // Okay, this is already EOF
			}

			return tmp;
		}

		// Reached end of buffer
		if (bufferPos - from > 0)
		{
			byte[] tmp1 = copyOfRange(buffer, from, bufferPos - from);

			// tmp1 was copied out first because fillBuffer overwrites buffer.
			if (fillBuffer())
			{
				byte[] tmp2 = readLine();

				byte[] tmp = new byte[tmp1.length + tmp2.length];
				System.arraycopy(tmp1, 0, tmp, 0, tmp1.length);
				System.arraycopy(tmp2, 0, tmp, tmp1.length, tmp2.length);

				return tmp;
			}

			return tmp1;
		}

		// Nothing was left in the buffer on entry: refill and start again.
		if (!fillBuffer())
		{
			throw new DrawingException("err!EOF");
		}

		return readLine();
	}

	//
	// Buffer assistance
	//

	/**
	 * Marks the current position. The decoded stream is only marked
	 * if the requested length is not left in the buffer.
	 *
	 * @param len how many bytes should be stored
	 */
	synchronized void markAhead(int len)
	{
		final int rest = bufferLength - bufferPos;
		if (len >= rest)
		{
			decodedStream.mark(len);
		}
		markPos = bufferOffset + bufferPos;
	}

	/**
	 * While the buffer still starts at or before markPos, only bufferPos moves back. Otherwise the
	 * stream is reset and the buffer emptied, so the next fillBuffer reads from the stream, and
	 * bufferOffset is set to markPos so bufferPos becomes 0.
	 */
	synchronized void resetToMark() throws IOException
	{
		if (markPos < bufferOffset)
		{
			decodedStream.reset();
			bufferLength = 0;
			bufferOffset = markPos;
		}

		bufferPos = (int)(markPos - bufferOffset);
	}

	/**
	 * Absolute byte offset in the decoded data, e.g. bufferOffset 65536 and bufferPos 10 give
	 * 65546.
	 */
	long getPosition()
	{
		return bufferOffset + bufferPos;
	}

	public long getLength()
	{
		return length;
	}

    /**
     * Returns the source of this stream.
     *
     * @return the source given on construction
     */
	public LocationInfo getSource()
	{
		return source;
	}

    /**
     * Returns the number of lines read.
     *
     * @return number of lines
     */
	int getLineCount()
	{
		return lineCount;
	}

	@Override
	public String getString(FontTypes.FontEncoding interpretation) throws DrawingException
	{
		return valueReader.readString(interpretation);
	}

	/**
	 * The table interpretation is fixed here, and trimming plus upper-casing with Locale.US makes
	 * the result independent of padding, case and the default locale's case rules.
	 */
	@Override
	public String getString() throws DrawingException
	{
		String raw = valueReader.readString(FontTypes.TABLE);
		// Remove surrounding white space
		raw = raw.trim();

		return raw.toUpperCase(Locale.US);
	}

	@Override
	public byte[] getBytes() throws DrawingException
	{
		return valueReader.readBinary();
	}

	@Override
	public double getDouble() throws DrawingException
	{
		return valueReader.readDouble();
	}

	@Override
	public short getShort() throws DrawingException
	{
		return valueReader.readShortValue();
	}

	@Override
	public short getUnsignedShort() throws DrawingException
	{
		return valueReader.readUnsignedShortValue();
	}

	@Override
	public int getInt() throws DrawingException
	{
		return valueReader.readInt();
	}

	@Override
	public long getLong() throws DrawingException
	{
		return valueReader.readLong();
	}

	@Override
	public boolean getBoolean() throws DrawingException
	{
		return valueReader.readBoolean();
	}

	/**
	 * Reads the next group, its code and its value, and makes it the current group.
	 *
	 * @return the group
	 * @throws DocumentException the group cannot be read
	 */
	public Tag readTag() throws DocumentException
	{
		final short code;
		try
		{
			code = readShortValue();
		}
		catch (IOException e)
		{
			throw new DrawingException("err!Read", e.getMessage(), lineCount);
		}
		currentTag = Tag.typeOf(code).decode(this, () -> FontTypes.TABLE, code);
		return currentTag;
	}

	/**
	 * Reads the next group and makes it the current group.
	 *
	 * @throws DocumentException the group cannot be read
	 */
	public void next() throws DocumentException
	{
		readTag();
	}

	/**
	 * @return the group code of the current group
	 */
	public short getGroupCode()
	{
		return currentTag.getGroupCode();
	}

	/**
	 * @return the value of the current group as text
	 */
	public String getStringValue()
	{
		return currentTag.getValueString();
	}

	/**
	 * @return the value of the current group as number
	 */
	public double getDoubleValue()
	{
		return currentTag.getDouble();
	}

	/**
	 * @return the number of the line read last
	 */
	public int getLineNumber()
	{
		// Both lines of each group are counted, so after the first group this is 2.
		return lineCount;
	}

	/**
	 * Delegates to readGroup, so it advances to the next group and returns that group's code.
	 */
	short readShortValue() throws DrawingException, IOException
	{
		return valueReader.readGroup();
	}

	/**
	 * Also true for shape and font headers, since detectSentinel sets 0x8000 with them.
	 */
	boolean isBinary()
	{
	    return ((fileType & 0x8000) != 0);
	}

    // Group type codes: -1, 1 and 2 strings, 3 unsigned short, 4 double,
    // 5 binary, 6 int, 7 long, 8 boolean, 9 short
    private static abstract class ValueReader
    {
        /**
         * Code of the last group read; every read method except BinaryReader.readBinary checks its
         * type code before converting the stored value and throws a format error on a mismatch.
         */
        protected short code;

        abstract short readGroup() throws DrawingException, IOException;

        abstract String readString(FontTypes.FontEncoding interpretation) throws DrawingException;

        abstract short readShortValue() throws DrawingException;

        abstract short readUnsignedShortValue() throws DrawingException;

        abstract double readDouble() throws DrawingException;

        abstract byte[] readBinary() throws DrawingException;

        abstract int readInt() throws DrawingException;

        abstract long readLong() throws DrawingException;

        abstract boolean readBoolean() throws DrawingException;
    }

	/**
	 * Sets FONT_AWARE only for versions from TEXT_HELPER_FIRST up to, but not including,
	 * TEXT_HELPER_LIMIT; outside that range the current transform is left as it is.
	 */
	public void applyOptions(DocumentVersion version)
	{
		if (!noEnhancedTextHelper)
		{
            if (version.isAtLeast(DocumentVersion.TEXT_HELPER_FIRST) && !version.isAtLeast(DocumentVersion.TEXT_HELPER_LIMIT))
			{
				stringDecoder = StringTransform.FONT_AWARE;
			}
		}
	}

    /**
     * Builds a read error with the localized format message and the offending value without
     * throwing it; callers throw it, and parseLong also catches it.
     */
    public static DrawingException formatError(Object value)
    {
        return new DrawingException("err!Read", Messages.getString("err!Format"), value);
    }

    /**
     * Reads groups in binary form: the code is either one byte with a 0xFF escape or always two
     * bytes, followed by a fixed-size little-endian value or a variable-length string or chunk,
     * all kept in groupBuffer.
     */
    private class BinaryReader extends ValueReader
    {
        /**
         * Grows by doubling for long strings and is reused for later groups.
         */
        private byte[]    groupBuffer = new byte[256];
        private final byte[]    shortBuffer = new byte[2];
        private int     groupLength;
        private boolean shortGroups = false;

        /**
         * Peeks two bytes and rewinds. The first group code must be 0, so the first byte must be
         * 0; a second zero byte means codes are two bytes wide, otherwise codes are one byte and
         * the second byte is already part of the value. An IOException leaves shortGroups false.
         */
        BinaryReader() throws DrawingException
        {
            markAhead(2);

            try
            {
                byte first = readByte();
                byte second = readByte();

                if (first != 0)
                {
                    throw formatError(lineCount);
                }

                shortGroups = (second == 0);

                resetToMark();

                Debug.message("shortGroups=%0", shortGroups ? Boolean.TRUE : Boolean.FALSE);
            }
            catch (IOException e)
            {
                // Ignore
            }
        }

        @Override
        short readGroup() throws DrawingException, IOException
        {
            // The two increments per group match the code line and value line of the text form.
            lineCount++;
            if (shortGroups)
            {
                fillArray(shortBuffer);
                // Little-endian: bytes 0x0A 0x00 give code 10.
                code = (short)((toUnsignedShort(shortBuffer[1]) << 8) | toUnsignedShort(shortBuffer[0]));
            }
            else
            {
                byte c0 = readByte();
                // 0xFF reads as -1 when signed and escapes a two-byte code, e.g. FF E8 03 gives
                // 1000.
                if (c0 == -1)
                {
                    fillArray(shortBuffer);
                    code = (short)((toUnsignedShort(shortBuffer[1]) << 8) | toUnsignedShort(shortBuffer[0]));
                }
                else
                {
                    code = toUnsignedShort(c0);
                }
            }

            lineCount++;

            final Tag.TypeDef td = Tag.typeOf(code);
            // Positive means a fixed size, 0 a variable size, and negative a code this reader
            // rejects.
            groupLength = td.getGroupCodeDefault();

            if (groupLength > 0)
            {
                // Constant length
                fillArrayRange(groupBuffer, 0, groupLength);
            }
            else if (groupLength == 0)
            {
                // Variable length
                switch (td.getTypeCode())
                {
                    case 5:
                    {
                        // Binary chunks carry a one-byte length before the data.
                        groupLength = readByte();
                        fillArrayRange(groupBuffer, 0, groupLength);
                        break;
                    }

                    case -1:
                    case 1:
                    case 2:
                    {
                        byte b;
                        int i = 0;

                        // Strings end at a zero byte, which is consumed but not stored; a 257th
                        // byte doubles the 256-byte buffer to 512.
                        while ((b = readByte()) != 0)
                        {
                            if (i == groupBuffer.length)
                            {
                                byte[] newGroupBuffer = new byte[2 * groupBuffer.length];
                                System.arraycopy(groupBuffer, 0, newGroupBuffer, 0, groupBuffer.length);
                                groupBuffer = newGroupBuffer;
                            }

                            groupBuffer[i++] = b;
                        }
                        groupLength = i;
                        break;
                    }

                    default:
                    {
                        throw new DrawingException("err!InvalidGroup", code);
                    }
                }

            }
            else
            {
                throw new DrawingException("err!UnexpectedGroup", code);
            }

            Debug.dump(code);

            return code;
        }

        /**
         * Decodes exactly groupLength bytes; this path never applies stringDecoder.
         */
        @Override
        String readString(FontTypes.FontEncoding interpretation) throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case -1:
                case 1:
                case 2:
                {
                    return FontTypes.decode(groupBuffer, 0, groupLength, interpretation);
                }
            }

            throw formatError(lineCount);
        }

        /**
         * These helpers mask off the sign, so bytes 0x80 to 0xFF become 128 to 255 before
         * shifting.
         */
        private long toUnsignedLong(byte curByte)
        {
            return curByte & 0xFFL;
        }

        private int toUnsignedInt(byte curByte)
        {
            return curByte & 0xFF;
        }

        private short toUnsignedShort(byte curByte)
        {
            return (short) (curByte & 0xFF);
        }

        @Override
        double readDouble() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 4:
                    // Assembles eight bytes little-endian into IEEE 754 bits: 00 00 00 00 00 00 F0
                    // 3F gives 0x3FF0000000000000, which is 1.0.
                    long bits = toUnsignedLong(groupBuffer[7]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[6]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[5]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[4]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[3]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[2]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[1]);
                    bits <<= 8;
                    bits |= toUnsignedLong(groupBuffer[0]);

                    return Double.longBitsToDouble(bits);
            }

            throw formatError(lineCount);
        }

        @Override
        short readShortValue() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 9:
                    // Little-endian, e.g. E8 03 gives 1000.
                    return  (short)(toUnsignedShort(groupBuffer[1]) << 8 | toUnsignedShort(groupBuffer[0]));
            }

            throw formatError(lineCount);
        }

        @Override
        short readUnsignedShortValue() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 3:
                    // Same assembly as readShortValue, so the result is still a Java short: FF FF
                    // gives -1, and a caller wanting 65535 must mask with 0xFFFF.
                    return  (short)(toUnsignedShort(groupBuffer[1]) << 8 | toUnsignedShort(groupBuffer[0]));
            }

            throw formatError(lineCount);
        }

        /**
         * Returns a copy of the current value bytes for any group type, so later groups cannot
         * change it.
         */
        @Override
        byte[] readBinary()
        {
            byte[] data = new byte[groupLength];

            System.arraycopy(groupBuffer, 0, data, 0, groupLength);

            return data;
        }

        @Override
        int readInt() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 6:
                    // Little-endian four bytes: 01 00 00 00 gives 1.
                    return (((toUnsignedInt(groupBuffer[3]) << 8) |
                             toUnsignedInt(groupBuffer[2])) << 8 |
                             toUnsignedInt(groupBuffer[1])) << 8 |
                             toUnsignedInt(groupBuffer[0]);
            }

            throw formatError(lineCount);
        }

        @Override
        long readLong() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 7:
                    long bits = toUnsignedLong(groupBuffer[7]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[6]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[5]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[4]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[3]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[2]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[1]);
                    bits      <<= 8;
                    bits      |= toUnsignedLong(groupBuffer[0]);

                    return bits;
            }

            throw formatError(lineCount);
        }

        @Override
        boolean readBoolean() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 8:
                {
                    // Only the first byte counts, and any non-zero value is true.
                    return groupBuffer[0]  != 0;
                }
            }

            throw formatError(lineCount);
        }
    }

    /**
     * Reads the text form, where each group is a code line followed by a value line; the value
     * line is kept raw and converted only when a get method asks for a type.
     */
    private class TextReader extends ValueReader
    {
        /**
         * Raw bytes of the current value line without its terminator; replacement readers get this
         * same array.
         */
        protected byte[] textBytes;

        /**
         * Parses the code line by hand. Spaces and tabs are skipped, decimal digits accumulate up
         * to the first other byte, and the rest of the line is discarded. A sign or other leading
         * byte throws NumberFormatException naming that byte, and values above 32767 throw it with
         * the number, e.g. "40000".
         */
        protected short readTextShort() throws DrawingException, IOException
        {
            byte b;
            int  value = 0;

            // Skip WHITESPACE
            while (((b = readByte()) == ' ') || (b == '\t'))
            {
                // Skip space and tabs
            }

            if (b >= '0' && b <= '9')
            {
                // Positive number
                do
                {
                    value = value * 10 + (b - '0');
                }
                while (((b = readByte()) >= '0') && (b <= '9'));

                // Skip rest of line
                while ((b != '\n') && (b != '\r'))
                {
                    b = readByte();
                }
                // Same pairing as in readLine: a sum of 23 means the opposite terminator followed
                // and is consumed, and anything else is stepped back.
                b += readByte();
                if (b != '\n' + '\r')
                {
                    bufferPos--;
                }

                if (value > Short.MAX_VALUE)
                {
                    throw new NumberFormatException(Integer.toString(value));
                }

                return (short)value;
            }

            if (b == -1)
            {
                throw new DrawingException("err!EOF");
            }

            throw new NumberFormatException(Character.toString((char)b));
        }

        /**
         * The value line is read right away, so the next readGroup starts at the next code whether
         * or not a get method was called.
         */
        @Override
        short readGroup()
                throws DrawingException, IOException
        {
            lineCount++;

            code = readTextShort();

            lineCount++;

            textBytes = readLine();

            return code;
        }

        @Override
        String readString(FontTypes.FontEncoding interpretation)
                throws DrawingException
        {
            // Type -1 and 1 strings go through stringDecoder; type 2 is decoded without it.
            switch (Tag.typeOf(code).getTypeCode())
            {
                case -1:
                case 1:
                    return stringDecoder.transform(FontTypes.decode(textBytes, interpretation));

                case 2:
                    return FontTypes.decode(textBytes, interpretation);
            }

            throw formatError(lineCount);
        }

        /**
         * Maps each byte to the char with the same unsigned value, so 0xE9 (-23 signed) becomes
         * U+00E9, keeping digits and signs intact for the number parsers.
         */
        protected String readText()
        {
            final StringBuilder text = new StringBuilder(textBytes.length);
            for (byte b : textBytes)
            {
                text.append((char)(b < 0 ? b + 256 : b));
            }

            return text.toString();
        }

        @Override
        double readDouble()
                throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 4:
                    return parseDouble(readText().trim());
            }

            throw formatError(lineCount);
        }

        /**
         * Tries Java's parser first, then in order: 1.#INF and -1.#INF prefixes as infinities, a
         * doubled leading minus, a comma decimal separator through AltTextReader, and the lenient
         * GenerousTextReader. A replacement reader that succeeds becomes valueReader for the rest
         * of the input.
         */
        protected double parseDouble(String text) throws DrawingException
        {
            try
            {
                return Double.parseDouble(text);
            }
            catch (NumberFormatException nfe)
            {
                // The check uses startsWith, so text with more characters after 1.#INF is also
                // read as infinity.
                if (text.startsWith("1.#INF"))
                {
                    return Double.POSITIVE_INFINITY;
                }

                if (text.startsWith("-1.#INF"))
                {
                    return Double.NEGATIVE_INFINITY;
                }

                // E.g. "--2.5" is read as -2.5.
                if (text.startsWith("--"))
                {
                    // Doubled minus sign, try again without the first one
                    try
                    {
                        return Double.parseDouble(text.substring(1));
                    }
                    catch (NumberFormatException nfex)
                    {
                        throw formatError(lineCount);
                    }
                }

                // E.g. "3,5" becomes 3.5; the new reader gets this group's code and bytes so it
                // can parse the current value before taking over.
                if (text.contains(","))
                {
                    try
                    {
                        AltTextReader tr = new AltTextReader();
                        tr.code = code;
                        tr.textBytes = textBytes;

                        double value = tr.readDouble();

                        Debug.warn("Switching to alternative double format! Reason: %0", text);
                        valueReader = tr;
                        return value;
                    }
                    catch (DrawingException e)
                    {
                        // Ignore
                    }
                }

                // GenerousTextReader's parseDouble reaches this method through super, and this
                // check keeps it from creating another copy of itself.
                if (!(this instanceof GenerousTextReader))
                {
                    try
                    {
                        // Try for more generous reader
                        GenerousTextReader tr = new GenerousTextReader();
                        tr.code = this.code;
                        tr.textBytes = this.textBytes;

                        double value = tr.readDouble();

                        Debug.warn("Switching to more generous reader! Reason: %0", text);
                        valueReader = tr;
                        return value;
                    }
                    catch (DrawingException e)
                    {
                        // Ignore
                    }
                }

                throw formatError(lineCount);
            }
        }

        @Override
        short readShortValue()
                throws DrawingException
        {
            // Type 8 is accepted as well, so boolean groups can be read as shorts.
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 8:
                case 9:
                    return parseShort(readText().trim());
            }

            throw formatError(lineCount);
        }

        @Override
        short readUnsignedShortValue()
                throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                // Type 8 is accepted so that readBoolean can go through this method.
                case 3:
                case 8:
                    return parseShort(readText().trim());
            }

            throw formatError(lineCount);
        }

        /**
         * Falls back to int parsing: values from -32768 to 65535 are cast, so 40000 becomes
         * -25536, and other integers give 0. Text that is not an integer goes to a
         * GenerousTextReader, asked through its readUnsignedShortValue.
         */
        protected short parseShort(String text) throws DrawingException
        {
            try
            {
                return Short.parseShort(text);
            }
            catch (NumberFormatException nfe)
            {
                try
                {
                    int i = Integer.parseInt(text);

                    if (i < Short.MIN_VALUE || i >= 1 << 16)
                    {
                        return 0;
                    }

                    return (short) i;
                }
                catch (NumberFormatException nfe2)
                {
                    // Ignore
                }

                if (!(this instanceof GenerousTextReader))
                {
                    try
                    {
                        // Try for more generous reader
                        GenerousTextReader tr = new GenerousTextReader();
                        tr.code = this.code;
                        tr.textBytes = this.textBytes;

                        short value = tr.readUnsignedShortValue();

                        Debug.warn("Switching to more generous reader! Reason: %0", text);
                        valueReader = tr;
                        return value;
                    }
                    catch (DrawingException e)
                    {
                        // Ignore
                    }
                }

                throw formatError(lineCount);
            }
        }

        @Override
        byte[] readBinary() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 5:
                {
                    // Each pair of hex digits is one byte, so "0AFF" gives 0x0A and (byte) 0xFF,
                    // which is -1; an odd last character is dropped by the halving.
                    final byte[] data = new byte[textBytes.length / 2];
                    final String text = readText();

                    for (int i = 0; i < data.length; i++)
                    {
                        try
                        {
                            data[i] = (byte)Short.parseShort(text.substring(i * 2, i * 2 + 2), 16);
                        }
                        catch (NumberFormatException nfe)
                        {
                            throw formatError(lineCount);
                        }
                    }
                    return data;
                }
            }

            throw formatError(lineCount);
        }

        @Override
        int readInt() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 6:
                {
                    return parseInt(readText().trim());
                }
            }

            throw formatError(lineCount);
        }

        /**
         * Unlike parseShort, there is no widened range here, only the GenerousTextReader fallback.
         */
        protected int parseInt(String text) throws DrawingException
        {
            try
            {
                return Integer.parseInt(text);
            }
            catch (NumberFormatException nfe)
            {
                if (!(this instanceof GenerousTextReader))
                {
                    try
                    {
                        // Try for more generous reader
                        GenerousTextReader tr = new GenerousTextReader();
                        tr.code = this.code;
                        tr.textBytes = this.textBytes;

                        int value = tr.readInt();

                        Debug.warn("Switching to more generous reader! Reason: %0", text);
                        valueReader = tr;
                        return value;
                    }
                    catch (DrawingException e)
                    {
                        // Ignore
                    }
                }

                throw formatError(lineCount);
            }
        }

        @Override
        long readLong() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 7:
                    return parseLong(readText().trim());
            }

            throw formatError(lineCount);
        }

        /**
         * The fallback accepts up to 20 plain digits and lets the sum wrap modulo 2^64, so
         * "18446744073709551615" yields -1. A sign or any other character triggers the
         * GenerousTextReader attempt, while longer text fails without it.
         */
        protected long parseLong(String text) throws DrawingException
        {
            try
            {
                return Long.parseLong(text);
            }
            catch (NumberFormatException nfe)
            {
                try
                {
                    final int    strLen = text.length();
                    if (strLen <= 20)
                    {
                        long l = 0;
                        for (int i = 0; i < strLen; i++)
                        {
                            char c = text.charAt(i);
                            if ('0' <= c && c <= '9')
                            {
                                l = l * 10 + c - '0';
                            }
                            else
                            {
                                throw formatError(lineCount);
                            }
                        }
                        return l;
                    }
                }
                catch (DrawingException formatError)
                {
                    if (!(this instanceof GenerousTextReader))
                    {
                        try
                        {
                            // Try for more generous reader
                            GenerousTextReader tr = new GenerousTextReader();
                            tr.code = this.code;
                            tr.textBytes = this.textBytes;

                            long value = tr.readLong();

                            Debug.warn("Switching to more generous reader! Reason: %0", text);
                            valueReader = tr;
                            return value;
                        }
                        catch (DrawingException e)
                        {
                            // Ignore
                        }
                    }

                    // Rethrows the error from the digit loop when no replacement reader succeeded.
                    throw formatError;
                }

                // Too long for a long value
                throw formatError(lineCount);
            }
        }

        /**
         * Accepts type 3 and 8 groups through readUnsignedShortValue; any non-zero number is true.
         */
        @Override
        boolean readBoolean() throws DrawingException
        {
            return (readUnsignedShortValue() != 0);
        }
    }

    /**
     * Extracts a number from surrounding text before the normal parsing: a double must start the
     * text, while an integer may appear anywhere, so "12.5mm" reads as 12.5 and "abc 42" as 42 for
     * integer types. Its inherited fallbacks never create another GenerousTextReader.
     */
    private class GenerousTextReader extends TextReader
    {
        @Override
        protected double parseDouble(String text) throws DrawingException
        {
            // Check for valid double:

            Matcher m = doublePattern.matcher(text);
            if (!m.find())
            {
                throw formatError(lineCount);
            }

            return super.parseDouble(m.group());
        }

        @Override
        protected short parseShort(String text) throws DrawingException
        {
            // Check for valid integer:

            Matcher m = integerPattern.matcher(text);
            if (m.find())
            {
                try
                {
                    // Casts without a range check, so 70000 becomes 4464.
                    return (short)Integer.parseInt(m.group());
                }
                catch (NumberFormatException nfe)
                {
                    throw formatError(lineCount);
                }
            }
            throw formatError(lineCount);
        }

        @Override
        protected int parseInt(String text) throws DrawingException
        {
            // Check for valid integer:

            Matcher m = integerPattern.matcher(text);
            if (m.find())
            {
                return super.parseInt(m.group());
            }

            throw formatError(lineCount);
        }

        @Override
        protected long parseLong(String text) throws DrawingException
        {
            // Check for valid integer:

            Matcher m = integerPattern.matcher(text);
            if (m.find())
            {
                return super.parseLong(m.group());
            }

            throw formatError(lineCount);
        }
    }

    /**
     * Treats commas as decimal separators for doubles; once installed in valueReader it does so
     * for every later double, while other types parse as in TextReader.
     */
    private class AltTextReader extends TextReader
    {
        @Override
        double readDouble() throws DrawingException
        {
            switch (Tag.typeOf(code).getTypeCode())
            {
                case 4:
                    return parseDouble(readText().trim().replace(',', '.'));
            }

            throw formatError(lineCount);
        }
    }
}
