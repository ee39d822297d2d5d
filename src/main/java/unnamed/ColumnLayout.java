package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Flags for column layout.
 *
 */
public enum ColumnLayout implements BitFlag
{
    /** flow layout */
    Flow(0),

    /** stacked horizontally */
    StackedHorizontal(1),

    /** stacked vertically */
    StackedVertical(2),
    ;

    private final BitFlag value;

    /** An Iterable that contains all flags */
    public static final Iterables<ColumnLayout> all = Iterables.ENUM_SET.allOf(ColumnLayout.class);
    /** An Iterable that contains only the Flow flag */
    public static final Iterables<ColumnLayout> flowSet = Iterables.of(Flow);

    /**
     * Bit positions 0 to 2 give masks 1, 2 and 4.
     */
    private ColumnLayout(final int v)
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

    /**
     * Decodes a layout mask; a value of 3 yields Flow and StackedHorizontal together.
     */
    public static Iterables<ColumnLayout> fromInt(final int code)
    {
        return Iterables.ofValue(code, ColumnLayout.class);
    }
}
