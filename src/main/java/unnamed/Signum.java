package unnamed;

/**
 * The sign of a number.
 */
public enum Signum {
    Negative,
    Zero,
    Positive;

    /**
     * Returns the sign of the value.
     */
    public static Signum of(final long value) {
        return value < 0 ? Negative : value == 0 ? Zero : Positive;
    }

    /**
     * Returns the sign of the value; NaN counts as zero.
     */
    public static Signum of(final double value) {
        // NaN fails both comparisons and ends up Zero; so does -0.0.
        return value < 0 ? Negative : value > 0 ? Positive : Zero;
    }
}
