package unnamed;

import de.torrino.util.FlagSet;
import de.torrino.util.FlagValue;
import de.torrino.util.Flags;
import de.torrino.util.Iterables;

/**
 * Flags for table edges.
 *
 */
public enum TableEdge implements FlagValue
{
    /**
     * Bit positions 0 to 5; InsideHorizontal has mask 32.
     */
    Top(0),
    Right(1),
    Bottom(2),
    Left(3),
    InsideVertical(4),
    InsideHorizontal(5);

    private final FlagValue value;

    /** An Iterable that contains all flags */
    public static final Iterables<TableEdge> all = Iterables.ENUM_SET.allOf(TableEdge.class);

    private TableEdge(final int v)
    {
        this.value = Flags.of(v);
    }

    @Override
    public boolean isSet(final FlagSet flags)
    {
        return this.value.isSet(flags);
    }

    @Override
    public FlagSet union(final FlagSet flags)
    {
        return this.value.union(flags);
    }

    @Override
    public FlagSet intersection(final FlagSet flags)
    {
        return this.value.intersection(flags);
    }

    /**
     * Decodes a mask; 5 yields Top and Bottom.
     */
    public static Iterables<TableEdge> fromInt(final int code)
    {
        return Iterables.ofValue(code, TableEdge.class);
    }
}
