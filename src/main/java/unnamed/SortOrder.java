/*
 * Three-way ordering outcome with its sign and precomputed flags. For example, Ascending has sign
 * -1, nonDescending true and nonAscending false, while Same sets both non-flags.
 */
package unnamed;

public enum SortOrder
{
    Ascending(-1, true, false, false),
    Same(0, false, false, true),
    Descending(1,  false, true, false);

    public final int sign;

    public final boolean ascending;
    public final boolean nonDescending;

    public final boolean descending;
    public final boolean nonAscending;

    public final boolean same;
    public final boolean differs;

    private SortOrder opposite;

    public static final ListLike<SortOrder> ALL;

    /**
     * opposite is set here because an enum constant cannot refer to a constant declared after it
     * during construction; Same is its own opposite.
     */
    static
    {
        Ascending.opposite = Descending;
        Same.opposite = Same;
        Descending.opposite = Ascending;
        ALL = ListLike.of(values());
    }

    SortOrder(int sign, boolean ascending, boolean descending, boolean same)
    {
        this.sign = sign;
        this.ascending = ascending;
        this.nonDescending = ascending || same;
        this.descending = descending;
        this.nonAscending = descending || same;
        this.same = same;
        this.differs = !same;
    }
}
