package unnamed;

/**
 * A specialized version of {@code BiPredicate<Float, Float>}
 * that takes two primitive {@code float} arguments and computes a boolean result,
 * with added functionality of {@link ChainableBiPredicate}.
 */
@FunctionalInterface
public interface FloatBiTester extends ChainableBiPredicate<Float, Float> {

    /**
     * Compares two floats with {@link DoubleUtil#approximatelyEqual}.
     *
     * @see FloatBiTester#exactFloatEquality
     */
    FloatBiTester defaultFloatEquality = DoubleUtil::approximatelyEqual;

    /**
     * Compares two floats with {@code ==}.
     *
     * @see FloatBiTester#defaultFloatEquality
     */
    FloatBiTester exactFloatEquality = (a, b) -> a == b;

    /**
     * The method to implement; boxed calls reach it through testFloatsNanSafe.
     */
    boolean testFloats(float a, float b);

    // null arguments are tested as NaN
    default boolean testFloatsNanSafe(Float a, Float b) {
        // A null becomes NaN, so exactFloatEquality returns false whenever either argument is
        // null.
        return testFloats(ObjectUtil.or(a, Float.NaN), ObjectUtil.or(b, Float.NaN));
    }

    @Override
    default boolean test(Float a, Float b) {
        return testFloatsNanSafe(a, b);
    }
}
