/*
 * Each constant wraps a single-bit flag built from its bit number and forwards the mask test, set
 * and clear calls to it. fromMask passes an int mask and this enum's class to
 * Iterables.fromIntMask.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Display settings of a visual style (group 93): what is shown besides the geometry.
 */
public enum DisplayFlags implements BitFlag {
    /**
     * The numbers in parentheses are bit positions that decide which mask bit each constant reads
     * and writes, so changing one changes how existing masks are read.
     */
    Backgrounds(0),
    Lights(1),
    Materials(2),
    Textures(3);

    private final BitFlag flagBits;

    DisplayFlags(int bit) {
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

    public static Iterables<DisplayFlags> fromMask(int mask) {
        return Iterables.fromIntMask(mask, DisplayFlags.class);
    }
}
