package unnamed;

import de.torrino.util.FlagSet;
import de.torrino.util.FlagValue;
import de.torrino.util.Flags;
import de.torrino.util.Iterables;

/**
 * Flags for column layout.
 *
 */
public enum ColumnLayout implements FlagValue
{
    /** flow layout */
    Flow(0),

    /** stacked horizontally */
    StackedHorizontal(1),

    /** stacked vertically */
    StackedVertical(2),
    ;

    private final FlagValue value;

    /** An Iterable that contains all flags */
    public static final Iterables<ColumnLayout> all = Iterables.ENUM_SET.allOf(ColumnLayout.class);
    /** An Iterable that contains only the Flow flag */
    public static final Iterables<ColumnLayout> flowSet = Iterables.of(Flow);

    /**
     * Bit positions 0 to 2 give masks 1, 2 and 4.
     */
    private ColumnLayout(final int v)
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
     * Decodes a layout mask; a value of 3 yields Flow and StackedHorizontal together.
     */
    public static Iterables<ColumnLayout> fromInt(final int code)
    {
        return Iterables.ofValue(code, ColumnLayout.class);
    }
}
