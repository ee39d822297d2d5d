package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * The aspects by which a font of a text style is identified: its name and the path of its file.
 */
public enum ObjectAspect implements BitFlag {
    Name(0),
    Path(1);

    private final BitFlag flagBits;

    ObjectAspect(int bit) {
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
     * Converts a raw int mask into the set of aspects whose bits are set.
     */
    public static Iterables<ObjectAspect> fromMask(int mask) {
        return Iterables.fromIntMask(mask, ObjectAspect.class);
    }
}
