package de.torrino.util;

/**
 * Creates the {@link BitFlag}s that flag enums delegate to.
 */
public final class BitFlags {

    private BitFlags() {
    }

    /** The flag of one bit, given by its index (0 is the lowest bit). */
    public static BitFlag forBit(int bit) {
        // Meant for bits 0 to 63. Java uses only the low 6 bits of a long shift count, so
        // forBit(64) equals forBit(0).
        return forMask(1L << bit);
    }

    /** The flag of the bits in the mask. */
    public static BitFlag forMask(long mask) {
        return new BitFlag() {
            @Override
            public boolean isSetIn(BitMask m) {
                // A flag of mask 0 counts as set in every mask.
                return m.isSet(mask);
            }

            @Override
            public BitMask setIn(BitMask m) {
                return m.with(mask);
            }

            @Override
            public BitMask clearIn(BitMask m) {
                return m.without(mask);
            }
        };
    }
}
