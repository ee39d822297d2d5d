/*
 * Label direction flags, each backed by a single bit, with fromValue turning an integer mask into
 * a set of directions.
 */
package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

public enum LabelDirection implements BitFlag {
    Right(0),
    Vertical(1),
    Left(2);

    private final BitFlag bits;

    /**
     * The argument is a bit position, so Right, Vertical and Left stand for mask values 1, 2 and
     * 4, matching the cases in fromValue.
     */
    LabelDirection(int value) {
        bits = BitFlags.forBit(value);
    }

    @Override
    public boolean isSetIn(BitMask other) {
        return bits.isSetIn(other);
    }

    @Override
    public BitMask setIn(BitMask other) {
        return bits.setIn(other);
    }

    @Override
    public BitMask clearIn(BitMask other) {
        return bits.clearIn(other);
    }

    public static Iterables<LabelDirection> fromValue(int v) {
        // Zero and each single-bit mask return shared, prebuilt sets; combinations such as 5 fall
        // through to Iterables.fromMask.
        switch (v) {
            case 0:
                return emptySet;
            case 1:
                return rightSet;
            case 2:
                return verticalSet;
            case 4:
                return leftSet;

            default:
                return Iterables.fromMask(v, LabelDirection.class);
        }
    }

    public static final Iterables<LabelDirection> emptySet = Iterables.EMPTY.ofType(LabelDirection.class);
    public static final Iterables<LabelDirection> rightSet = Iterables.of(Right);
    public static final Iterables<LabelDirection> verticalSet = Iterables.of(Vertical);
    public static final Iterables<LabelDirection> leftSet = Iterables.of(Left);
}
