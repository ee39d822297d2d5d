/*
 * Path flags for segments, each backed by a BitFlag for one bit index: Start uses bit 0 and Close
 * uses bit 2. The set, clear and test methods forward to that delegate. The constants at the end
 * offer ready-made flag sets built up from an empty set.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Path-specific flags for segments
 */
public enum SegmentFlag implements BitFlag
{
    /**
     * The segment starts a path.
     */
    Start(0),
    /**
     * The segment closes the path.
     */
    Close(2);

    private final BitFlag delegate;

    SegmentFlag(int bit)
    {
        this.delegate = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask flags)
    {
        return delegate.isSetIn(flags);
    }

    @Override
    public BitMask setIn(BitMask flags)
    {
        return delegate.setIn(flags);
    }

    @Override
    public BitMask clearIn(BitMask flags)
    {
        return delegate.clearIn(flags);
    }

    /**
     * FIRST and CLOSING each add one flag to NONE; allSet lists both.
     */
    public static final Iterables<SegmentFlag> NONE = Iterables.EMPTY.forType(SegmentFlag.class);
    public static final Iterables<SegmentFlag> FIRST = NONE.with(SegmentFlag.Start);
    public static final Iterables<SegmentFlag> CLOSING = NONE.with(SegmentFlag.Close);
    public static final Iterables<SegmentFlag> allSet = Iterables.of(SegmentFlag.Start, SegmentFlag.Close);
}
