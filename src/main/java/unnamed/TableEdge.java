/*
 * Defines six bit flags for the outer edges and inner dividers of a table. Each constant forwards
 * its BitFlag checks, sets and clears to a delegate built from its bit index, and fromInt decodes
 * an integer code into an iterable of these flags.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Flags for table edges.
 *
 */
public enum TableEdge implements BitFlag
{
    Top(0),
    Right(1),
    Bottom(2),
    Left(3),
    InsideVertical(4),
    InsideHorizontal(5);

    private final BitFlag value;

    /** An Iterable that contains all flags */
    public static final Iterables<TableEdge> all = Iterables.ENUM_SET.allOf(TableEdge.class);

    /**
     * Each constant passes a distinct index from 0 to 5 to BitFlags.forBit.
     */
    private TableEdge(final int v)
    {
        this.value = BitFlags.forBit(v);
    }

    @Override
    public boolean isSetIn(final BitMask flags)
    {
        return this.value.isSetIn(flags);
    }

    @Override
    public BitMask setIn(final BitMask flags)
    {
        return this.value.setIn(flags);
    }

    @Override
    public BitMask clearIn(final BitMask flags)
    {
        return this.value.clearIn(flags);
    }

    public static Iterables<TableEdge> fromInt(final int code)
    {
        return Iterables.ofValue(code, TableEdge.class);
    }
}
