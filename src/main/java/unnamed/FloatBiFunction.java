/*
 * Lets a function of two floats accept boxed Floats; a null argument throws NullPointerException
 * when it is unboxed.
 */
package unnamed;

@FunctionalInterface
public interface FloatBiFunction<T> extends ComposableBiFunction<Float, Float, T> {

    T applyFloats(float a, float b);

    default T applyBoxed(Float a, Float b) {
        return applyFloats(a, b);
    }

    @Override
    default T apply(Float a, Float b) {
        return applyBoxed(a, b);
    }
}
