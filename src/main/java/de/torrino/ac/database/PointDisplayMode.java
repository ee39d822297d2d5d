package de.torrino.ac.database;

/**
 * How points are drawn, header variable {@code $PDMODE}: a figure, optionally surrounded by a
 * circle and a square. The stored value is the figure (0 to 4) plus 32 for the circle and 64 for
 * the square.
 */
public final class PointDisplayMode
{
    /** The figure drawn at the point. */
    public enum Figure
    {
        /** A dot. */
        Dot,
        /** Nothing. */
        Nothing,
        /** A plus sign. */
        Plus,
        /** A cross. */
        Cross,
        /** A short vertical line upward. */
        Tick
    }

    private static final int CIRCLE = 32;
    private static final int SQUARE = 64;

    private final Figure figure;
    private final boolean circled;
    private final boolean squared;

    public PointDisplayMode(final Figure figure, final boolean circled, final boolean squared)
    {
        // figure must not be null, or getCode throws a NullPointerException.
        this.figure = figure;
        this.circled = circled;
        this.squared = squared;
    }

    /**
     * Get the mode of a stored value. An unknown figure is drawn as a dot.
     *
     * @param code stored value
     * @return point display mode
     */
    public static PointDisplayMode fromCode(final short code)
    {
        // The low five bits hold the figure (0 to 31), and 5 to 31 fall back to Dot. Example: 34 =
        // 32 + 2 gives Plus in a circle.
        final int figure = code & 0x1f;
        return new PointDisplayMode(figure < Figure.values().length ? Figure.values()[figure] : Figure.Dot,
                                    (code & CIRCLE) != 0, (code & SQUARE) != 0);
    }

    /**
     * Get the stored value.
     *
     * @return code
     */
    public short getCode()
    {
        // Bits of the code that fromCode ignored are lost, so the result can differ from that
        // code. Example: Cross, circled and squared gives 3 + 32 + 64 = 99.
        return (short) (figure.ordinal() | (circled ? CIRCLE : 0) | (squared ? SQUARE : 0));
    }

    public Figure getFigure()
    {
        return figure;
    }

    public boolean isCircled()
    {
        return circled;
    }

    public boolean isSquared()
    {
        return squared;
    }
}
