package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Flags for cell overrides.
 *
 */
public enum CellOverride implements BitFlag
{
    /**
     * The argument is the bit position; the trailing comment gives the resulting mask, e.g.
     * position 10 is 0x400.
     */
    OverrideDataType(0 /*0x001*/),
    OverrideDataFormat(1/*0x002*/),
    OverrideRotation(2/*0x004*/),
    OverrideBlockScale(3/*0x008*/),
    OverrideAlignment(4/*0x010*/),
    OverrideContentColor(5/*0x020*/),
    OverrideTextStyle(6/*0x040*/),
    OverrideTextHeight(7 /*0x080*/),
    OverrideContentProperties(8 /*0x100*/),
    OverrideBackgroundColor(9 /*0x200*/),
    OverrideMarginLeft(10 /*0x0400 */),
    OverrideMarginTop(11 /* 0x0800 */),
    OverrideMarginRight(12 /* 0x1000 */),
    OverrideMarginBottom(13 /* 0x2000 */),
    OverrideContentLayout(14 /* 0x4000 */),
    OverrideMergeAll(15 /* 0x8000 */),
    OverrideFlowDirection(16 /* 0x10000 */),
    OverrideMarginHorizontalSpacing(17 /* 0x20000 */),
    OverrideMarginVerticalSpacing(18 /* 0x40000 */),
    ;

    private final BitFlag value;

    /** An Iterable that contains all flags */
    public static final Iterables<CellOverride> all = Iterables.ENUM_SET.allOf(CellOverride.class);

    /** An Iterable that contains no flag */
    public static final Iterables<CellOverride> NONE = Iterables.EMPTY.forType(CellOverride.class);

    private CellOverride(final int v)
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
     * Decodes a mask into set flags; 0x11 gives OverrideDataType and OverrideAlignment.
     */
    public static Iterables<CellOverride> fromInt(final int code)
    {
        return Iterables.ofValue(code, CellOverride.class);
    }
}
