package unnamed;

import de.torrino.util.FlagSet;
import de.torrino.util.FlagValue;
import de.torrino.util.Flags;
import de.torrino.util.Iterables;

public enum AutoScaleOverride implements FlagValue
{
    /**
     * Bit position 8, so the mask is 256, which is the value fromInt special-cases.
     */
    AutoScale(8),
    ;

    private final FlagValue value;

    /** An Iterable that contains all flags */
    public static final Iterables<AutoScaleOverride> all = Iterables.ENUM_SET.allOf(AutoScaleOverride.class);
    /** An Iterable that contains the flag for enabling auto scale */
    public static final Iterables<AutoScaleOverride> autoScaleSet = Iterables.of(AutoScale);

    private AutoScaleOverride(final int v)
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
     * Zero maps to the all set and 256 to the auto scale set; other values are decoded bit by bit.
     */
    public static Iterables<AutoScaleOverride> fromInt(final int code)
    {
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
