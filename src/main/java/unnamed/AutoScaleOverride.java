/*
 * Defines a single bit flag, AutoScale, whose BitFlag checks, sets and clears are all forwarded to
 * a delegate built from its bit index. fromInt turns an integer code into an iterable of these
 * flags and returns shared preset sets for two codes.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

public enum AutoScaleOverride implements BitFlag
{
    AutoScale(8),
    ;

    /**
     * Each constant's behaviour comes from this delegate; the three overriding methods only
     * forward to it.
     */
    private final BitFlag value;

    /** An Iterable that contains all flags */
    public static final Iterables<AutoScaleOverride> all = Iterables.ENUM_SET.allOf(AutoScaleOverride.class);
    /** An Iterable that contains the flag for enabling auto scale */
    public static final Iterables<AutoScaleOverride> autoScaleSet = Iterables.of(AutoScale);

    private AutoScaleOverride(final int v)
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

    public static Iterables<AutoScaleOverride> fromInt(final int code)
    {
        // Codes 0 and 256 return the shared static sets all and autoScaleSet without decoding. Any
        // other code is decoded by Iterables.ofValue.
        switch (code)
        {
            case 0:
                return all;
            case 256:
                return autoScaleSet;
            default:
                return Iterables.ofValue(code, AutoScaleOverride.class);
        }
    }
}
