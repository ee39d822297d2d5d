package unnamed;

/**
 * The range of values seen on one axis; its extent serves as the scale for error tolerances.
 */
public interface ErrorEstimate {

    /** The estimate of no values; it is not valid. */
    ErrorEstimate EMPTY = new DoubleRange();

    /** Returns the least value, or NaN if there was none. */
    double getMin();

    /** Returns the greatest value, or NaN if there was none. */
    double getMax();

    /** Tells whether any value was seen. */
    default boolean isValid() {
        return !Double.isNaN(getMin()) && !Double.isNaN(getMax());
    }

    /** Returns the squared extent of the range, so that the estimates of several axes add up like a squared length. */
    default double getValue() {
        // For an invalid estimate the extent is NaN, so check isValid first. A range from 2 to 5
        // gives 9.
        final double extent = getMax() - getMin();
        return extent * extent;
    }
}
