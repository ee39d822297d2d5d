package unnamed;

/**
 * Helpers for bytes read from binary data.
 */
public final class ByteUtil
{
    private ByteUtil()
    {
    }

    /**
     * Returns the byte as an unsigned value from 0 to 255, so (byte) 0xFF gives 255.
     */
    public static int unsignedByte(byte b)
    {
        // The mask removes the sign extension of the byte-to-int widening, so (byte) -1 gives 255,
        // not -1.
        return b & 0xFF;
    }
}
