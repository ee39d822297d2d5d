package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Flags for cell protection.
 *
 */
public enum CellProtection implements BitFlag
{
    /** The cell content is locked */
    ContentLocked(0),
    /** The cell content is read-only */
    ContentReadOnly(1),
    /** The cell is linked */
    Linked(2),
    /** Content modified after update */
    ContentModifiedAfterUpdate(3),
    /** The cell format is locked */
    FormatLocked(4),
    /** The cell format is read-only */
    FormatReadOnly(5),
    /** Format modified after update */
    FormatModifiedAfterUpdate(6)
    ;

    /**
     * Each constant wraps a single-bit flag, so set operations are forwarded to the bit's
     * delegate.
     */
    private final BitFlag delegate;

    /** An Iterable that contains all flags */
    public static final Iterables<CellProtection> all = Iterables.ENUM_SET.allOf(CellProtection.class);

    /**
     * The argument is a bit position, not a mask; position 4 gives FormatLocked the mask value 16.
     */
    private CellProtection(final int bit)
    {
        this.delegate = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(final BitMask flags)
    {
        return this.delegate.isSetIn(flags);
    }

    @Override
    public BitMask setIn(final BitMask flags)
    {
        return this.delegate.setIn(flags);
    }

    @Override
    public BitMask clearIn(final BitMask flags)
    {
        return this.delegate.clearIn(flags);
    }

    /**
     * Parses the values represented by the given code, and returns them as an iterable.
     *
     * @param v the code
     * @return the enum values representing the code
     */
    public static Iterables<CellProtection> fromInt(final int v)
    {
        // Splits a combined mask into its set flags; for example 0x11 yields ContentLocked and
        // FormatLocked.
        return Iterables.ofValue(v, CellProtection.class);
    }
}
