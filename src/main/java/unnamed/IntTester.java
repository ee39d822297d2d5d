package unnamed;

import java.util.function.IntPredicate;

/**
 * An {@link IntPredicate} whose {@code test(int)} delegates to {@code testInt(int)}.
 */
@FunctionalInterface
public interface IntTester extends IntPredicate {

    @Override
    default boolean test(int value) {
        // Forwards to testInt, the method implementers provide.
        return testInt(value);
    }

    boolean testInt(int value);
}
