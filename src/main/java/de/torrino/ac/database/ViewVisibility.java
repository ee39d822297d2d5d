/*
 * Two view visibility flags bound to bit positions, Visible at 0 and AtOrigin at 1. Testing,
 * setting and clearing them in a BitMask is delegated to a BitFlag from BitFlags.forBit. The
 * predefined sets build on one another: VISIBLE adds Visible to ALL, and AT_ORIGIN adds AtOrigin
 * to VISIBLE. fromBits turns an int into a set of these flags.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;

/**
 * View visibility
 */
public enum ViewVisibility implements BitFlag {
    Visible(0),
    AtOrigin(1),
    ;

    public static final de.torrino.util.Iterables<ViewVisibility> ALL = de.torrino.util.Iterables.EMPTY.forType(ViewVisibility.class);
    public static final de.torrino.util.Iterables<ViewVisibility> VISIBLE = ALL.with(Visible);
    public static final de.torrino.util.Iterables<ViewVisibility> AT_ORIGIN = VISIBLE.with(AtOrigin);

    private final BitFlag bitField;

    ViewVisibility(int number) {
        bitField = BitFlags.forBit(number);
    }

    @Override
    public boolean isSetIn(BitMask flags) {
        return bitField.isSetIn(flags);
    }

    @Override
    public BitMask setIn(BitMask flags) {
        return bitField.setIn(flags);
    }

    @Override
    public BitMask clearIn(BitMask flags) {
        return bitField.clearIn(flags);
    }

    public static de.torrino.util.Iterables<ViewVisibility> fromBits(int value) {
        return de.torrino.util.Iterables.fromBits(value, ViewVisibility.class);
    }
}
