package unnamed;

/**
 * The outcome of comparing two values: the first is less (Ascending), greater (Descending) or equal (Same).
 */
public enum Ordering {
    /**
     * The flags below are derived from the ordinal, so these constants must stay in this order.
     */
    Ascending,
    Same,
    Descending;

    /** True for Ascending: the first value is less. */
    public final boolean ascending = ordinal() == 0;
    /** True for Same: the values are equal. */
    public final boolean same = ordinal() == 1;
    /** True for Descending: the first value is greater. */
    public final boolean descending = ordinal() == 2;
    /** True unless Descending: the first value is less or equal. */
    public final boolean nonDescending = !descending;
    /** True unless Ascending: the first value is greater or equal. */
    public final boolean nonAscending = !ascending;

    /** Returns the ordering for the sign of a {@link java.util.Comparator} result. */
    public static Ordering of(int comparison) {
        // Only the sign matters, so any negative value, even Integer.MIN_VALUE, gives Ascending.
        return comparison < 0 ? Ascending : comparison > 0 ? Descending : Same;
    }
}
