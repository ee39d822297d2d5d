/*
 * Lets a function of two ints accept boxed Integers; unboxing a null argument throws
 * NullPointerException.
 */
package unnamed;

@FunctionalInterface
public interface IntBiFunction<T> extends ComposableBiFunction<Integer, Integer, T> {

    T applyAsInt(int a, int b);

    default T applyBoxed(Integer a, Integer b) {
        return applyAsInt(a, b);
    }

    @Override
    default T apply(Integer a, Integer b) {
        return applyBoxed(a, b);
    }
}
