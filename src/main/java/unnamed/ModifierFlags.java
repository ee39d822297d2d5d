/*
 * Names the edge modifiers of a visual style and ties each one to a bit of a flag mask; each
 * constant hands its bit tests and edits to the BitFlag built for its bit, and fromMask turns an
 * int mask into these constants.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Edge modifiers of a visual style (group 92): which edge effects apply.
 */
public enum ModifierFlags implements BitFlag {
    Overhang(0),
    Jitter(1),
    Width(2),
    Color(3),
    HaloGap(4),
    /**
     * No constant uses bit 5, so the bit numbers jump from 4 to 6 here.
     */
    AlwaysOnTop(6),
    Opacity(7),
    Wiggle(8),
    Texture(9);

    private final BitFlag flagBits;

    ModifierFlags(int bit) {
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

    public static Iterables<ModifierFlags> fromMask(int mask) {
        return Iterables.fromIntMask(mask, ModifierFlags.class);
    }
}
