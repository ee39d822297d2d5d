/*
 * Names display and redraw state flags, each bound to one bit position, with mask tests and edits
 * delegated to a BitFlags object; fromMask expands an int mask into the set of flags present.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Visibility and redraw state flags
 */
public enum DisplayFlag implements BitFlag {
    Selection(0),
    Snap(1),
    Redraw(2),
    Slide(3),
    Regen(4),
    /**
     * Declaration order does not follow bit order here: Postscript is bit 6 and Plotting bit 5, so
     * ordinal and bit position differ for these two.
     */
    Postscript(6),
    Plotting(5)
    ;
    public static final Iterables<DisplayFlag> typeLookup = Iterables.INT_FACTORY.create(DisplayFlag.class);
    public static final Iterables<DisplayFlag> allFlags = Iterables.ofInt(values());

    private final BitFlag flagBits;

    DisplayFlag(int bit) {
        flagBits = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask x) {
        return flagBits.isSetIn(x);
    }

    @Override
    public BitMask setIn(BitMask x) {
        return flagBits.setIn(x);
    }

    @Override
    public BitMask clearIn(BitMask x) {
        return flagBits.clearIn(x);
    }

    public static Iterables<DisplayFlag> fromMask(int mask) {
        return Iterables.fromIntMask(mask, DisplayFlag.class);
    }
}
