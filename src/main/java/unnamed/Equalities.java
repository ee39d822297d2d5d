/*
 * Holds shared equivalence instances: null-safe equals, the same test with its two arguments
 * swapped, and reference identity.
 */
package unnamed;

@SuppressWarnings("rawtypes")
public final class Equalities {
    public static final IdentityEquivalence<Object> objectEquality = new ObjectEquality();
    public static final IdentityEquivalence<Object> swappedObjectEquality = new SwappedEquality<>(objectEquality);
    public static final IdentityEquivalence<Object> identityEquality = new IdentityEquality();
}
