package unnamed;

/**
 * Where the data of one object lies in a DWG object stream: its first bit and its size in bits.
 */
public class ObjectStreamEntry {
    /** Position of the first bit of the object data. */
    public final BitPosition startPosition;
    /**
     * Kept in bits to match BitPosition, which can point inside a byte.
     */
    private final long sizeInBits;

    /**
     * Constructor.
     *
     * @param startPosition position of the first bit of the object data
     * @param sizeInBits    size of the object data in bits
     */
    public ObjectStreamEntry(BitPosition startPosition, long sizeInBits) {
        this.startPosition = startPosition;
        this.sizeInBits = sizeInBits;
    }

    /**
     * Get the size of the object data.
     *
     * @return size in bits
     */
    public long getSizeInBits() {
        return sizeInBits;
    }
}
