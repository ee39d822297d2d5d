package unnamed;

/**
 * A node of a chain of sample points, each at a knot (curve parameter). Inserting adds a node
 * next to this one; the previous node has the larger knot.
 *
 * @param <P> the point type
 */
public interface KnotNode<P extends Point2> {

    /** The point of this node. */
    P getValue();

    /** The knot of this node. */
    double getKnot();

    /**
     * Inserts a node with the knot and point after this one, towards larger knots.
     *
     * @return the new node
     */
    KnotNode<P> insert(double knot, P value);

    /** The node with the next larger knot, or null. */
    KnotNode previousNode();
}
