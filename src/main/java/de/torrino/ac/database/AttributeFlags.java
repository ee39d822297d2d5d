/*
 * Names the attribute definition flags, each bound to one bit of a mask. The BitFlag methods
 * delegate to a bit object from BitFlags.forBit, and fromMask expands an int mask into the set of
 * flags it contains.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Attribute definition flag values
 */
public enum AttributeFlags implements BitFlag {
    /**
     * The numbers are bit positions passed to BitFlags.forBit, so Check(2) stands for the mask bit
     * worth 4.
     */
    Invisible(0),
    Fixed(1),
    Check(2),
    Predefined(3);

    public static final Iterables<AttributeFlags> typeLookup = Iterables.INT_FACTORY.create(AttributeFlags.class);
    public static final Iterables<AttributeFlags> allFlags = Iterables.ofInt(values());

    private final BitFlag flagBits;

    AttributeFlags(int bit) {
        flagBits = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask x) {
        return flagBits.isSetIn(x);
    }

    @Override
    public BitMask setIn(BitMask x) {
        return flagBits.setIn(x);
    }

    @Override
    public BitMask clearIn(BitMask x) {
        return flagBits.clearIn(x);
    }

    public static Iterables<AttributeFlags> fromMask(int mask) {
        return Iterables.fromIntMask(mask, AttributeFlags.class);
    }
}
