/*
 * INSTANCE treats two values as equal only when they are the same reference.
 */
package unnamed;

@FunctionalInterface
public interface IdentityEquivalence<T> extends EqualityTest<T, T> {    
    final IdentityEquivalence<Object> INSTANCE = (a, b) -> a == b;
}
