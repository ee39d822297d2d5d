/*
 * A one-argument function with an extra exception type parameter E.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingFunction<R, E extends Exception, P> {

    R apply(P args);
}
