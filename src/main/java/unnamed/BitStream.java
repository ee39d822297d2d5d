/*
 * Reads bit fields, most significant bit first, from a ByteSource limited to a start and end bit.
 * The unread low bits of the last fetched byte are kept in a buffer. The Context holds the byte
 * source and a replaceable text decoder, shared by all streams built on it, slices included.
 * readBits drains buffered bits, then takes whole bytes, then splits one more byte and keeps its
 * rest. getPosition and seek convert between this state and a BitPosition.
 */
package unnamed;

import de.torrino.ac.fonts.FontTypes;

import java.io.EOFException;

public class BitStream
{

  private static final int[] MASKS = new int[33];
  
  public static final int BYTE_MASK;

  static
  {
    int mask = -1;
    // MASKS[n] keeps the low n bits: MASKS[0] is 0, MASKS[8] is 0xFF and MASKS[32] is all ones.
    for (int i = 32; i >= 0; --i)
    {
      MASKS[i] = mask;
      mask >>>= 1;
    }
    BYTE_MASK = MASKS[8];
  }

  private final Context context;
  private final long startBit;
  private final long endBit;
  private long currentByte;
  private int bitBuffer;
  private int bitsBuffered = 0;

  /**
   * Byte source and text decoder shared between streams.
   */
  public static class Context
  {

    public final ByteSource source;
    public FontTypes.FontEncoding textDecoder;

    public Context(ByteSource source, FontTypes.FontEncoding textDecoder)
    {
      this.source = source;
      this.textDecoder = textDecoder;
    }
  }

  public BitStream(Context context, long sb, long eb) throws EOFException
  {
    this.context = context;
    this.startBit = sb;
    this.endBit = eb;
    seek(new BitPosition(sb));
  }

  public BitStream slice(long sb, long size) throws EOFException
  {
    return new BitStream(context, sb, sb + size);
  }

  public static int getMask(int bits)
  {
    return MASKS[bits];
  }

  public void setTextDecoder(FontTypes.FontEncoding td)
  {
    context.textDecoder = td;
  }

  public FontTypes.FontEncoding getTextDecoder()
  {
    return context.textDecoder;
  }

  public String decodeText(byte[] bar, int ofs, int len)
  {
    return context.textDecoder.decode(bar, ofs, len);
  }

  /**
   * Drops the buffered rest of the current byte and returns how many bits it held, so the next
   * read starts at a byte boundary.
   */
  public int takeBufferedBits()
  {
    int result = bitsBuffered;
    bitsBuffered = 0;
    return result;
  }

  protected int readByte()
  {
    // EOF is thrown unchecked through sneakyThrow, so callers need no throws clause; a negative
    // byte from the source also ends the stream.
    if (8 * currentByte >= endBit)
    {
      throw sneakyThrow(new EOFException("Trying to read after end of bit stream!"));
    }
    int result = context.source.byteAt(currentByte++);
    if (result < 0)
    {
      throw sneakyThrow(new EOFException());
    }
    return result;
  }

  public void readBytes(byte[] buf, int off, int len)
  {
    if (len == 0)
    {
      return;
    }
    // The bulk copy applies only when nothing is buffered, that is on a byte boundary; otherwise
    // each byte is assembled from bit reads.
    if (bitsBuffered == 0)
    {
      if (8 * (currentByte + len) > endBit)
      {
        throw sneakyThrow(new EOFException("Trying to read after end of bit stream!"));
      }
      int ss = 0;
      do
      {
        int n = context.source.readBytesAt(currentByte, buf, off, len - ss);
        if (n == 0)
        {
          throw sneakyThrow(new EOFException());
        }
        currentByte += n;
        off += n;
        ss += n;
      } while (ss < len);
    }
    else
    {
      for (int i = 0; i < len; ++i)
      {
        buf[off + i] = (byte) readBits(8);
      }
    }
  }

  public int readBits(int bits)
  {
    assert 0 <= bits && bits <= 32;
    int s = 0;
    if (bitsBuffered > 0)
    {
      if (bits == bitsBuffered)
      {
        bitsBuffered = 0;
        return bitBuffer;
      }
      else if (bits < bitsBuffered)
      {
        // Buffered bits are taken from the top: with the 5 bits 10110 buffered and 2 requested,
        // the result is 10 and 110 stays buffered.
        int result = (bitBuffer >>> (bitsBuffered - bits)) & MASKS[bits];
        bitsBuffered -= bits;
        bitBuffer &= MASKS[bitsBuffered];
        return result;
      }
      s = bitBuffer;
      bits -= bitsBuffered;
      bitsBuffered = 0;
    }
    for (; bits >= 8; bits -= 8)
    {
      s = (s << 8) | readByte();
    }
    if (bits > 0)
    {
      bitBuffer = readByte();
      // For bits = 3 of byte 0xB5 (10110101), 101 is appended to the result and the low five bits
      // 10101 stay buffered.
      s = (s << bits) | ((bitBuffer >>> (8 - bits)) & MASKS[bits]);
      bitsBuffered = 8 - bits;
      bitBuffer &= MASKS[bitsBuffered];
    }
    return s;
  }

  public BitPosition getPosition()
  {
    if (bitsBuffered > 0)
    {
      // While bits are buffered, currentByte already points past the partly read byte, hence the
      // minus one.
      return new BitPosition(currentByte - 1, 8 - bitsBuffered);
    }
    return new BitPosition(currentByte, 0);
  }

  public void seek(BitPosition position) throws EOFException
  {
    long rawBitPos = position.getRawBits();
    if (rawBitPos < startBit)
    {
      throw new EOFException("Trying to position before start of bit stream!");
    }
    if (rawBitPos > endBit)
    {
      throw new EOFException("Trying to position after end of bit stream!");
    }
    currentByte = position.getByteOffset();
    bitsBuffered = 0;
    // A mid-byte target is reached by loading its byte and discarding the leading shift bits.
    if (position.getBitShift() != 0)
    {
      readBits(position.getBitShift());
    }
  }

  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
