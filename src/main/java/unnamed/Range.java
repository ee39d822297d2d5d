package unnamed;

/**
 * A closed interval [lower, upper] of real numbers.
 */
public class Range extends RealInterval.AbstractInterval {

    private final double lower;
    private final double upper;

    /** The interval from lower to upper. */
    public Range(double lower, double upper) {
        // Bounds are taken unchecked. Reversed bounds still pass isValid but make isEmpty true,
        // and a NaN bound fails isValid.
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public double getLowerBound() {
        return lower;
    }

    @Override
    public double getUpperBound() {
        return upper;
    }
}
