package unnamed;

/**
 * Decides whether two values count as equal.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
@FunctionalInterface
public interface EqualityTest<A, B> {
    /** Tells whether the values count as equal. */
    boolean areEqual(A first, B second);
}
