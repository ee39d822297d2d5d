/*
 * Treats two references as equal only when they point to the same object.
 */
package unnamed;

public class IdentityEquality implements IdentityEquivalence<Object> {
    @Override
    public boolean areEqual(Object a, Object b) {
        return a == b;
    }
}
