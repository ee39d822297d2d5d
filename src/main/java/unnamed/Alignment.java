/*
 * Gives each horizontal alignment a fraction of the span: 0.0 for West, 0.5 for Center and 1.0 for
 * East.
 */
package unnamed;

/**
 * Enum for horizontal alignment (left/center/right).
 */
public enum Alignment {
    West(0.0),
    Center(0.5),
    East(1.0);

    private final double fraction;

    Alignment(double fraction) {
        this.fraction = fraction;
    }

    public double getFraction() {
        return fraction;
    }

}
