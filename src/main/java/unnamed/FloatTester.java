package unnamed;

/**
 * A function which takes a single primitive float argument
 * and computes a boolean result, written explicitly for primitives
 * (and with the added functionality of {@link ChainablePredicate}).
 * <p>
 * A {@code null} boxed argument is tested as NaN.
 */
@FunctionalInterface
public interface FloatTester extends ChainablePredicate<Float> {

    /**
     * The method to implement; test and testBoxed reach it.
     */
    boolean testFloat(float theFloat);

    default boolean testBoxed(Float theFloat) {
        // Mapping null to NaN avoids a NullPointerException while unboxing; NaN fails ordinary
        // comparisons.
        return testFloat(theFloat != null ? theFloat : Float.NaN);
    }

    @Override
    default boolean test(Float theFloat) {
        return testBoxed(theFloat);
    }
}
