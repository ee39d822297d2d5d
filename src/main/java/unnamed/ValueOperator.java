package unnamed;

/**
 * {@linkplain java.util.function Function} that transfers a value of type T to a value of the same type T.
 * @param <T> The type of the value operated on
 */
@FunctionalInterface
public interface ValueOperator<T> extends ComposableFunction<T, T> {
    /**
     * Transfers the given {@code value} to a new value of the same type.
     *
     * @param value the value
     * @return the transfered value
     */
    T transform(T value);

    @Override
    default T apply(T t) {
        // Null input never reaches transform(); it maps straight to null.
        return transformOrNull(this, t);
    }

    /**
     * Transfers the given {@code value} to a new value of the same type if {@code value} is not {@code null}.
     * If otherwise {@code value} is {@code null}, {@code null} is returned.
     *
     * @param transformer The transformer function
     * @param value the value
     * @param <U> the type of {@code value} and the result
     * @return the transfered value, or {@code null} if {@code value} is {@code null}
     */
    static <U> U transformOrNull(ValueOperator<U> transformer, U value) {
        // Guards transform() against null so implementations need not handle it themselves.
        return value != null ? transformer.transform(value) : null;
    }
}
