/*
 * Style property flags, one for each bit position from 0 through 9, each delegating mask tests and
 * updates to a BitFlag from BitFlags.forBit.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/** Style Property flag */
public enum StyleProperty implements BitFlag {
    Overhang(0),
    Jitter(1),
    Width(2),
    Color(3),
    HaloGap(4),
    LineType(5),
    AlwaysOnTOp(6),
    Opacity(7),
    Wiggle(8),
    Texture(9),
    ;

    /**
     * Built with ENUM_FLAG_FACTORY, unlike the set factory used by SelectionScope and Visibility.
     */
    public static final Iterables<StyleProperty> lookup = Iterables.ENUM_FLAG_FACTORY.create(StyleProperty.class);

    private final BitFlag base;

    StyleProperty(int value) {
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
     * The int is boxed and decoded through Iterables.fromMask into the matching flags.
     */
    public static Iterables<StyleProperty> fromCode(int code) {
        return Iterables.fromMask(Integer.valueOf(code), StyleProperty.class);
    }
}
