package unnamed;

import java.awt.geom.PathIterator;

/**
 * The rule that decides which points lie inside a path that crosses itself.
 */
public enum WindingRule {
    /** A point is inside if a ray from it crosses the path an odd number of times. */
    EvenOdd(PathIterator.WIND_EVEN_ODD),
    /** A point is inside if the path winds around it a non-zero number of times. */
    NonZero(PathIterator.WIND_NON_ZERO);

    /**
     * Holds the PathIterator constant, so getValue can be passed straight to Path2D.
     */
    private final int value;

    WindingRule(int value) {
        this.value = value;
    }

    /** Returns the matching {@link PathIterator} constant. */
    public int getValue() {
        return value;
    }

    /** Returns the matching {@link PathIterator} constant, as {@link #getValue()}. */
    public int toPathIteratorRule() {
        return value;
    }

    /**
     * Returns the rule of the {@link PathIterator} constant.
     *
     * @throws IllegalArgumentException for an unknown constant
     */
    public static WindingRule fromInt(int value) {
        // Anything but the two PathIterator constants throws; values() builds a fresh array on
        // every call.
        for (WindingRule rule : values())
            if (rule.value == value) return rule;
        throw new IllegalArgumentException("Unknown winding rule " + value);
    }

    /** Returns the rule of the {@link PathIterator} constant. */
    public static WindingRule of(int value) {
        return fromInt(value);
    }
}
