/*
 * Wraps an equivalence and calls it with the arguments reversed; this matters only when the
 * delegate treats its two arguments differently.
 */
package unnamed;

public class SwappedEquality<T> implements IdentityEquivalence<T> {
    private final IdentityEquivalence<T> delegate;

    public SwappedEquality(IdentityEquivalence<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean areEqual(T a, T b) {
        // switches parameter order when testing for equality
        return delegate.areEqual(b, a);
    }
}
