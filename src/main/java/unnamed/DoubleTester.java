package unnamed;

import java.util.function.DoublePredicate;

/**
 * A {@link DoublePredicate} whose {@code test(double)} delegates to {@code testDouble(double)}.
 */
@FunctionalInterface
public interface DoubleTester extends DoublePredicate {

    /**
     * The method to implement; test(double) forwards here.
     */
    boolean testDouble(double value);

    @Override
    default boolean test(double value) {
        return testDouble(value);
    }
}
