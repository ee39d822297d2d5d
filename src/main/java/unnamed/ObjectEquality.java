/*
 * Compares with equals, treating two nulls as equal and null as unequal to any non-null value.
 */
package unnamed;

public class ObjectEquality implements IdentityEquivalence<Object> {
    @Override
    public boolean areEqual(Object a, Object b) {
        // protects against null dereference
        return a == null ? b == null : a.equals(b);
    }
}
