/*
 * Bundles a hasher, an equality test and a key function; hash and areEqual delegate directly
 * without applying the key function. Callers such as HashSetAdapter must call extractKey first so
 * that both operate on keys.
 */
package unnamed;

public class KeyedEquivalence<T> implements Hasher<T>, IdentityEquivalence<T> {
    private final Hasher<? super T> hasher;
    private final EqualityTest<? super T, ? super T> equivalence;
    private final ComposableFunction<T, T> keyFunction;


    public KeyedEquivalence(final Hasher<? super T> hasher, final EqualityTest<? super T, ? super T> equivalence, final ComposableFunction<T, T> keyFunction) {
        this.hasher = hasher;
        this.equivalence = equivalence;
        this.keyFunction = keyFunction;
    }


    @Override
    public boolean areEqual(final T first, final T second) {
        return equivalence.areEqual(first, second);
    }

    @Override
    public int hash(final T value) {
        return hasher.hash(value);
    }

    public T extractKey(final T value) {
        return keyFunction.apply(value);
    }
}
