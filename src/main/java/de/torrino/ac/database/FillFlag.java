package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Background fill setting of a multi-line text (group 90 of MTEXT).
 */
public enum FillFlag implements LocalizedLabel, BitFlag
{
    /**
     * The numbers are bit positions: UsesColor is mask 0x1, Window 0x2 and TextFrame 0x10.
     */
    UsesColor(0, "FillFlag:UsesColor"),
    Window(1, "FillFlag:Window"),
    TextFrame(4, "FillFlag:TextFrame");

    private final BitFlag delegate;
    private final String key;

    FillFlag(int bitPosition, String key)
    {
        this.delegate = BitFlags.forBit(bitPosition);
        this.key = key;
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

    /** Returns the localization key of the flag. */
    @Override
    public String getKey()
    {
        return key;
    }

    /**
     * No background fill.
     */
    public static final Iterables<FillFlag> DEFAULT = Iterables.EMPTY.forType(FillFlag.class);

    /**
     * Converts the raw group 90 value into the set of flags whose bits are set.
     */
    public static Iterables<FillFlag> fromMask(int mask)
    {
        return Iterables.fromIntMask(mask, FillFlag.class);
    }
}
