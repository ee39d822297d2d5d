/*
 * Turns a raw hatch selection value into a set of enum flags. Each flag forwards its bit tests and
 * updates to a BitFlag built in its constructor. fromValue returns one of four shared sets for the
 * values 0 to 3 and decodes any other value bit by bit.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Flags describing the selection state of a hatch
 */
public enum HatchSelectionFlags implements BitFlag
{
    WithGroupSelection(0x00),
    WithAssociativeHatchSelection(0x01);

    private final BitFlag delegate;

    HatchSelectionFlags(int value)
    {
        // The constructor argument goes straight to BitFlags.forBit, and the three overrides below
        // only forward to this delegate.
        delegate = BitFlags.forBit(value);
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

    public static Iterables<HatchSelectionFlags> fromValue(int value)
    {
        // Values 0 to 3 return a prebuilt set without allocating. For example, 3 returns both,
        // while 5 takes the default branch through Iterables.fromBits.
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
                return Iterables.fromBits(value, HatchSelectionFlags.class);
        }
    }

    /**
     * These sets refer to the enum constants, which Java initializes before these later static
     * fields, so none of them holds a null element.
     */
    public static final Iterables<HatchSelectionFlags> none =
            Iterables.EMPTY.forType(HatchSelectionFlags.class);
    public static final Iterables<HatchSelectionFlags> groupOnly =
            Iterables.of(WithGroupSelection);
    public static final Iterables<HatchSelectionFlags> hatchOnly =
            Iterables.of(WithAssociativeHatchSelection);
    public static final Iterables<HatchSelectionFlags> both =
            Iterables.of(WithGroupSelection, WithAssociativeHatchSelection);
}
