package unnamed;

/**
 * A specialized version of {@code BiPredicate<Double, Double>}
 * that takes two primitive {@code double} arguments and computes a boolean result,
 * with added functionality of {@link ChainableBiPredicate}.
 */
@FunctionalInterface
public interface DoubleBiTester extends ChainableBiPredicate<Double, Double> {

    /**
     * Compares two doubles with {@link DoubleUtil#approximatelyEqual}.
     *
     * @see DoubleBiTester#exactDoubleEquality
     */
    DoubleBiTester defaultDoubleEquality = DoubleUtil::approximatelyEqual;

    /**
     * Compares two doubles with {@code ==}.
     *
     * @see DoubleBiTester#defaultDoubleEquality
     */
    DoubleBiTester exactDoubleEquality = (a, b) -> a == b;

    /**
     * The method to implement; boxed calls reach it through testDoublesNanSafe.
     */
    boolean testDoubles(double a, double b);

    // null arguments are tested as NaN
    default boolean testDoublesNanSafe(Double a, Double b) {
        // A null becomes NaN, which is unequal even to itself under ==, so exactDoubleEquality
        // returns false when any argument is null.
        return testDoubles(ObjectUtil.or(a, Double.NaN), ObjectUtil.or(b, Double.NaN));
    }

    @Override
    default boolean test(Double a, Double b) {
        return testDoublesNanSafe(a, b);
    }
}
