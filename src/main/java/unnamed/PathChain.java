/*
 * Declares an int list whose insert returns a new PathChain; appendTo inserts at the end, and the
 * factories delegate to PersistentIntList.
 */
package unnamed;

public interface PathChain extends IntList {
    PathChain insert(int index, int value);

    default PathChain appendTo(int value) {
        return insert(size(), value);
    }

    static PathChain empty() {
        return of(new int[0]);
    }

    static PathChain of(int... indices) {
        return PersistentIntList.of(indices);
    }

    static PathChain formatIntList(IntList list) {
        return PersistentIntList.fromIndexable(list);
    }
}
