/*
 * Visibility flags on bit positions 0 through 3, each delegating mask tests and updates to a
 * BitFlag from BitFlags.forBit.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

public enum Visibility implements BitFlag {
    Visible(0),
    Silhouette(1),
    Obscured(2),
    Intersection(3),
    ;

    public static final Iterables<Visibility> lookup = Iterables.ENUM_SET_FACTORY.create(Visibility.class);
    /**
     * The default set holds only Obscured, not Visible.
     */
    public static final Iterables<Visibility> defaultValue = Iterables.single(Obscured);

    private final BitFlag base;

    Visibility(int value) {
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
     * Boxes the code and decodes it through Iterables.fromMask into the matching flags.
     */
    public static Iterables<Visibility> fromCode(int code) {
        return Iterables.fromMask(Integer.valueOf(code), Visibility.class);
    }
}
