package unnamed;

import java.util.Iterator;

/**
 * A closed loop of branches in the parameter domain, in its order; it starts at its first branch.
 *
 * @param <B> the type of the branches
 */
public final class BranchLoop<B> implements Iterable<B> {
    private final ListLike<B> branches;

    /** Creates the loop of the branches, which must not be empty. */
    public BranchLoop(ListLike<B> branches) {
        // This check guarantees that getStartBranch always has a branch to return.
        if (branches.isEmpty()) {
            throw new IllegalArgumentException("A loop needs at least one branch!");
        }
        // The list is kept as given, not copied, so later changes to it also change the loop.
        this.branches = branches;
    }

    /** Returns the branch the loop starts with. */
    public B getStartBranch() {
        return branches.first();
    }

    /** Returns the branches in loop order. */
    public ListLike<B> getBranches() {
        return branches;
    }

    @Override
    public Iterator<B> iterator() {
        return branches.iterator();
    }

    @Override
    public String toString() {
        return "Loop" + branches.asUnmodifiableList();
    }
}
