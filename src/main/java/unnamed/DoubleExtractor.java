package unnamed;

/**
 * Computes a primitive double from a {@link DoubleIndexed}.
 */
@FunctionalInterface
public interface DoubleExtractor {

    /**
     * Receives the whole DoubleIndexed and returns a primitive to avoid boxing.
     */
    double apply(DoubleIndexed value);
}
