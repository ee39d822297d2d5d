package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;

/**
 * Object snap modes, header variable {@code $OSMODE}; each constant is one bit, in the order of the bits.
 */
public enum ObjectSnapMode implements BitFlag
{
    /**
     * Constant order is bit order: Endpoint is bit 0 (value 1), Intersection bit 5 (value 32).
     * Reordering changes the stored bits.
     */
    Endpoint,
    Midpoint,
    Center,
    Node,
    Quadrant,
    Intersection,
    Insertion,
    Perpendicular,
    Tangent,
    Nearest,
    Clear,
    ApparentIntersection,
    Extension,
    Parallel;

    /**
     * Each constant gets a delegate built from its own ordinal.
     */
    private final BitFlag delegate = BitFlags.forBit(ordinal());

    @Override
    public boolean isSetIn(BitMask src)
    {
        return delegate.isSetIn(src);
    }

    @Override
    public BitMask setIn(BitMask src)
    {
        return delegate.setIn(src);
    }

    @Override
    public BitMask clearIn(BitMask src)
    {
        return delegate.clearIn(src);
    }
}
