package unnamed;

/**
 * A function from a double to a double.
 */
@FunctionalInterface
public interface DoubleMapping {

    /** The image of the value. */
    double map(double value);
}
