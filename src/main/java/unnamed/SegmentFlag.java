package unnamed;

import de.torrino.util.b;
import de.torrino.util.c;
import de.torrino.util.n;
import de.torrino.util.y;

/**
 * Path-specific flags for segments
 */
public enum SegmentFlag implements b
{
    /**
     * The segment starts a path.
     */
    Start(0),
    /**
     * The segment closes the path.
     */
    Close(2);

    private final b delegate;

    /**
     * The bit value goes straight to the delegate, 0 for Start and 2 for Close. The three methods
     * below only forward to it.
     */
    SegmentFlag(int bit)
    {
        this.delegate = y.a(bit);
    }

    @Override
    public boolean a_5(c flags)
    {
        return delegate.a_5(flags);
    }

    @Override
    public c a(c flags)
    {
        return delegate.a(flags);
    }

    @Override
    public c b(c flags)
    {
        return delegate.b(flags);
    }

    public static final n<SegmentFlag> classSet = n.b.a(SegmentFlag.class);
    public static final n<SegmentFlag> startSet = classSet.a_6(SegmentFlag.Start);
    public static final n<SegmentFlag> closeSet = classSet.a_6(SegmentFlag.Close);
    public static final n<SegmentFlag> allSet = n.e(SegmentFlag.Start, SegmentFlag.Close);
}
