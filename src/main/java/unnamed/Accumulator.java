package unnamed;

/**
 * Collects the values of one axis into a range.
 */
class Accumulator extends DoubleRange {

    /** Takes one value; NaN is refused. */
    void add(double value) {
        // The range bounds are kept by DoubleRange.extend.
        extend(value);
    }
}
