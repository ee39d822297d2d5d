package unnamed;

/**
 * Computes one number from a sequence of numbers, such as the same coordinate of several points.
 */
@FunctionalInterface
public interface VectorFunction {
    /** Returns the result for the values. */
    double apply(DoubleIndexed values);
}
