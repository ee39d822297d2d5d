/*
 * Names the face modifier bits of a visual style, group 90. Each constant wraps a one-bit flag
 * from BitFlags and hands every mask test and update to it, while fromMask turns an int mask into
 * the constants.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Face modifiers of a visual style (group 90): which face settings apply.
 */
public enum ShadingModifiers implements BitFlag {
    Opacity(0),
    Specular(1);

    private final BitFlag flagBits;

    /**
     * The argument is a bit position given to BitFlags.forBit: 0 for Opacity, 1 for Specular.
     */
    ShadingModifiers(int bit) {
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

    public static Iterables<ShadingModifiers> fromMask(int mask) {
        return Iterables.fromIntMask(mask, ShadingModifiers.class);
    }
}
