/*
 * Pairs a value with a fixed hash and an equality strategy, so equals checks the stored hash
 * before asking the strategy.
 */
package unnamed;

public class HashedValue<T> {
    private final T value;
    private final int hash;
    private final IdentityEquivalence<? super T> strategy;

    public HashedValue(T value, int hash, final IdentityEquivalence<? super T> strategy) {
        this.value = value;
        this.hash = hash;
        if (strategy == null) {
            // A null strategy falls back to Equalities.objectEquality.
            this.strategy = Equalities.objectEquality;
        } else {
            this.strategy = strategy;
        }
    }

    public HashedValue(T value, final IdentityEquivalence<? super T> strategy) {
        // Takes the hash from value.hashCode(), so a null value throws NullPointerException.
        this(value, value.hashCode(), strategy);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            final HashedValue other = (HashedValue) o;
            // A differing hash rejects at once; the strategy only runs when the hashes match.
            return hash == other.hash && strategy.areEqual(value, ((T) other.value));
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
