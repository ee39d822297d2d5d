package unnamed;

/**
 * A specialized version of {@code BiPredicate<Short, Short>}
 * that takes two primitive {@code short} arguments and computes a boolean result,
 * with added functionality of {@link ChainableBiPredicate}.
 */
@FunctionalInterface
public interface ShortBiTester extends ChainableBiPredicate<Short, Short> {

    /**
     * The method to implement; boxed arguments are unboxed, so null throws.
     */
    boolean testShorts(short a, short b);

    default boolean testBoxed(Short a, Short b) {
        // Unboxing happens here; unlike the float testers, null is not mapped to a default.
        return testShorts(a, b);
    }

    @Override
    default boolean test(Short a, Short b) {
        return testBoxed(a, b);
    }
}
