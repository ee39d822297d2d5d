package de.torrino.util;

/**
 * Immutable set of bits, the value that {@link BitFlag}s are set in and cleared from.
 */
public final class BitMask {

    /** The mask without bits. */
    public static final BitMask EMPTY = new BitMask(0);

    private final long bits;

    private BitMask(long bits) {
        this.bits = bits;
    }

    /** The mask of the given bits. */
    public static BitMask of(long bits) {
        // Zero always yields EMPTY. Other values get new instances, so compare with equals, not
        // ==.
        return bits == 0 ? EMPTY : new BitMask(bits);
    }

    /** The bits as a long. */
    public long bits() {
        return bits;
    }

    /** The low 32 bits as an int. */
    public int getValue() {
        // The high 32 bits are dropped: bits 0x1_0000_0001 give 1, and bit 31 set gives a negative
        // int.
        return (int) bits;
    }

    /** The low 32 bits as an int. */
    public int value() {
        return (int) bits;
    }

    /** The low 32 bits as an int. */
    public int toInt() {
        return (int) bits;
    }

    /** The low 32 bits as an int. */
    public int intValue() {
        return (int) bits;
    }

    /** Whether all the given bits are set. */
    public boolean isSet(long mask) {
        // All given bits must be set, not any: bits 0b0101 with mask 0b0110 gives false. Mask 0
        // always gives true.
        return (bits & mask) == mask;
    }

    /** This mask with the given bits set. */
    public BitMask with(long mask) {
        return of(bits | mask);
    }

    /** This mask with the given bits cleared. */
    public BitMask without(long mask) {
        // For example, 0b0111 without 0b0010 gives 0b0101. Clearing every bit yields EMPTY.
        return of(bits & ~mask);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitMask && ((BitMask) o).bits == bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }

    @Override
    public String toString() {
        return "0x" + Long.toHexString(bits);
    }
}
