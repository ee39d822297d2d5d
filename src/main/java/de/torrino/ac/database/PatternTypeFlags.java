/*
 * Turns a pattern-type integer into a set of three enum flags, each delegating bit tests and
 * updates to a BitFlag made from its bit position; fromFlags decodes a raw value and warns about
 * bits it does not know.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

/**
 * Flags as a definition of the HATCH pattern type.
 */
public enum PatternTypeFlags implements BitFlag
{
    AbsoluteRotation(0),
    EmbeddedText(1),
    EmbeddedShape(2);

    private final BitFlag delegate;
    
    PatternTypeFlags(int bitPosition)
    {
        this.delegate = BitFlags.forBit(bitPosition);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSetIn(BitMask src)
    {
        return delegate.isSetIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public BitMask setIn(BitMask src)
    {
        return delegate.setIn(src);
    }

    /** {@inheritDoc} */
    @Override
    public BitMask clearIn(BitMask src)
    {
        return delegate.clearIn(src);
    }

    /**
     * The set without any flags.
     */
    public final static Iterables<PatternTypeFlags> flags =
            Iterables.EMPTY.forType(PatternTypeFlags.class);

    public static Iterables<PatternTypeFlags> fromFlags(int value)
    {
        // ~0x7 keeps every bit above the lowest three; for 9 (binary 1001) bit 3 survives, so a
        // warning is logged.
        if ((value & ~0x7) != 0)
        {
            Debug.warn("Unexpected PatternTypeFlags representation: %0", value);
        }
        // Decoding still runs after a warning, so unknown bits reach fromBits instead of being
        // rejected here.
        return Iterables.fromBits(value, PatternTypeFlags.class);
    }
}
