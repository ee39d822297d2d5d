package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * How a viewport table record shows the UCS icon.
 */
public enum ViewportFlags implements BitFlag
{
    /**
     * The numbers are bit positions, so UcsIconVisible is mask 0x1 and UcsIconAtOrigin 0x2.
     */
    UcsIconVisible(0),
    /**
     * Declaration order carries no meaning, because each constant gives its bit position
     * explicitly.
     */
    UcsIconAtOrigin(1);

    private final BitFlag delegate;

    ViewportFlags(int bitPosition)
    {
        // Each constant hands its bit work to a single-bit flag; position 1, for example, gives
        // the mask 0x2.
        this.delegate = BitFlags.forBit(bitPosition);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSetIn(BitMask src)
    {
        return delegate.isSetIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public BitMask setIn(BitMask src)
    {
        return delegate.setIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public BitMask clearIn(BitMask src)
    {
        return delegate.clearIn(src);
    }

    /**
     * Returns the flags set in the bits.
     */
    public static Iterables<ViewportFlags> fromBits(int bits)
    {
        return Iterables.fromBits(bits, ViewportFlags.class);
    }
}
