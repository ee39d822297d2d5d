package unnamed;

/**
 * A function-like supplier for reference objects ({@link SoftReference}, {@link WeakReference}, etc.)
 * This reference can be either strong, soft, weak, or other types, given a proper factory.
 * @param <T> The reference type.
 */
@FunctionalInterface
public interface Ref<T> {

	/**
	 * A static ref that returns null (Null Object Pattern)
	 */
	Ref<?> NULL_REF = () -> null;

	T get();

	/**
	 * Get the reference wrapper that returns {@code null} when unwrapped
	 * @param <R> non-inferred type.
	 * @return The null reference.
	 */
	@SuppressWarnings("unchecked")
	static <R> Ref<R> nullRef() {
		return (Ref<R>) NULL_REF;
	}

	/**
	 * Returns a strong reference to the given object, or the null reference if the object is
	 * {@code null}.
	 * @param value The value contained in the reference.
	 * @param <R> Non-inferred type
	 * @return The reference type
	 */
	static <R> Ref<R> ref(R value) {
		// Null values share NULL_REF rather than allocating a new StrongRef.
		return value == null ? nullRef() : new StrongRef<>(value);
	}
}
