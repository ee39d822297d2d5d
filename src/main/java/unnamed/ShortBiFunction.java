package unnamed;

/**
 * A function of two short values.
 */
@FunctionalInterface
public interface ShortBiFunction<T> extends BiFunctionBase {

    /**
     * Returns T based on the given two 2-byte numbers.
     */
    T applyShorts(short x, short y);

    default T applyBoxed(Short x, Short y) {

        return this.applyShorts(x.shortValue(), y.shortValue());
    }

    /**
     * Generic entry point; a non-Short argument throws ClassCastException and a null throws
     * NullPointerException on unboxing.
     */
    @Override
    default Object apply(Object x, Object y) {

        return this.applyBoxed((Short) x, (Short) y);
    }

    
}
