/*
 * Ties each of four edge display kinds to one bit of a style's mask; every constant hands its
 * test, set and clear calls to the flag that BitFlags.forBit builds for it, and fromMask turns an
 * int mask into its constants.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Edge style of a visual style (group 91): which kinds of edges are shown.
 */
public enum EdgeDisplayFlags implements BitFlag {
    /**
     * The argument is a bit position handed to BitFlags.forBit, not a mask value.
     */
    Visible(0),
    Silhouette(1),
    Obscured(2),
    Intersection(3);

    private final BitFlag flagBits;

    EdgeDisplayFlags(int bit) {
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

    public static Iterables<EdgeDisplayFlags> fromMask(int mask) {
        return Iterables.fromIntMask(mask, EdgeDisplayFlags.class);
    }
}
