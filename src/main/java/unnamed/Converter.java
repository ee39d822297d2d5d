package unnamed;

/**
 * Declares no method.
 */
@FunctionalInterface
public interface Converter<T, S> {
}
