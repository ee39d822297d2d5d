/*
 * Two edge style flags, each wrapping the BitFlag that BitFlags.forBit builds from its constructor
 * argument. The test, set and clear methods delegate to that wrapped flag, and fromCode turns an
 * int code into the flags it holds.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * How the edge style of a visual style is applied (group 174).
 */
public enum StyleApplication implements BitFlag {
    Default(0),
    Silhouettes(1);

    /**
     * Built once per constant in the constructor and used by all three BitFlag methods.
     */
    private final BitFlag flagBits;

    StyleApplication(int bit) {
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

    public static Iterables<StyleApplication> fromCode(int mask) {
        return Iterables.fromIntMask(mask, StyleApplication.class);
    }
}
