/*
 * Bit flag enum with one constant, All, built on bit 0; each constant delegates mask tests and
 * updates to a BitFlag from BitFlags.forBit.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

public enum SelectionScope implements BitFlag {
    All(0);

    public static final Iterables<SelectionScope> lookup = Iterables.ENUM_SET_FACTORY.create(SelectionScope.class);
    /**
     * The default set holds only All.
     */
    public static final Iterables<SelectionScope> defaultValue = Iterables.single(All);

    private final BitFlag base;

    SelectionScope(int value) {
        base = BitFlags.forBit(value);
    }

    @Override
    public boolean isSetIn(BitMask mask) {
        return base.isSetIn(mask);
    }

    @Override
    public BitMask setIn(BitMask mask) {
        return base.setIn(mask);
    }

    @Override
    public BitMask clearIn(BitMask mask) {
        return base.clearIn(mask);
    }

    /**
     * Decodes through Iterables.fromBits, while lookup is built with ENUM_SET_FACTORY.
     */
    public static Iterables<SelectionScope> fromCode(int code) {
        return Iterables.fromBits(code, SelectionScope.class);
    }
}
