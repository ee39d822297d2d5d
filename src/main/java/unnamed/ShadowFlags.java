/*
 * Names the shadow display bits of a visual style, group 173. Each constant wraps a one-bit flag
 * from BitFlags and passes every mask test and update through to it.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Shadow display of a visual style (group 173).
 */
public enum ShadowFlags implements BitFlag {
    GroundPlane(0),
    Full(1);

    private final BitFlag flagBits;

    ShadowFlags(int bit) {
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

    /**
     * Named fromCode, but it takes an int mask read the same way as ShadingModifiers.fromMask.
     */
    public static Iterables<ShadowFlags> fromCode(int mask) {
        return Iterables.fromIntMask(mask, ShadowFlags.class);
    }
}
