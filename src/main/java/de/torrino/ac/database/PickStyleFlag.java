package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;

/**
 * Selection of groups and associative hatches, header variable {@code $PICKSTYLE}; each constant is one bit, in the order of the bits.
 */
public enum PickStyleFlag implements BitFlag
{
    /**
     * GroupSelection is bit 0 (value 1) and AssociativeHatchSelection bit 1 (value 2); reordering
     * changes the stored bits.
     */
    GroupSelection,
    AssociativeHatchSelection;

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
