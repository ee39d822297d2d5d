package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.EnumFlags;
import de.torrino.util.Flag;
import de.torrino.util.Flags;

/**
 * Flags describing the selection state of a hatch
 */
public enum HatchSelectionFlags implements Flag
{
    /**
     * These are bit positions handed to BitFlag.create, not masks. WithGroupSelection is mask 0x01
     * and WithAssociativeHatchSelection is 0x02, which matches the cases in fromValue.
     */
    WithGroupSelection(0x00),
    WithAssociativeHatchSelection(0x01);

    private final Flag delegate;

    HatchSelectionFlags(int value)
    {
        delegate = BitFlag.create(value);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSetIn(Flags src)
    {
        return delegate.isSetIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public Flags setIn(Flags src)
    {
        return delegate.setIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public Flags clearIn(Flags src)
    {
        return delegate.clearIn(src);
    }

    public static EnumFlags<HatchSelectionFlags> fromValue(int value)
    {
        // Values 0 to 3 return the shared constants below. Any other value, for example one with
        // higher bits set, builds a new set through fromBits.
        switch (value)
        {
            case 0x00:
                return none;
            case 0x01:
                return groupOnly;
            case 0x02:
                return hatchOnly;
            case 0x03:
                return both;
            default:
                return EnumFlags.fromBits(value, HatchSelectionFlags.class);
        }
    }

    public static final EnumFlags<HatchSelectionFlags> none =
            EnumFlags.EMPTY.forType(HatchSelectionFlags.class);
    public static final EnumFlags<HatchSelectionFlags> groupOnly =
            EnumFlags.of(WithGroupSelection);
    public static final EnumFlags<HatchSelectionFlags> hatchOnly =
            EnumFlags.of(WithAssociativeHatchSelection);
    public static final EnumFlags<HatchSelectionFlags> both =
            EnumFlags.of(WithGroupSelection, WithAssociativeHatchSelection);
}
