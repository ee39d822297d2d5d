package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * A node of a chain of sample points, each at a curve parameter; the next node has the larger
 * parameter.
 *
 * @param <P> the point type
 */
public interface KnotNode<P extends Coord> extends Iterable<KnotNode<P>> {

    /** The point of this node. */
    P getValue();

    /** The parameter of this node. */
    double getParameter();

    /**
     * Inserts a node with the parameter and point after this one, towards larger parameters.
     *
     * @return the new node
     */
    KnotNode<P> insert(double parameter, P value);

    /** The node with the next larger parameter, or null. */
    KnotNode<P> getNextNode();

    /** The mapped points of this node and all nodes after it, in parameter order. */
    default <R> List<R> mapAll(Function<? super P, ? extends R> mapping) {
        List<R> result = new ArrayList<>();
        // The result always holds at least one element, the value of this node.
        for (KnotNode<P> n = this; n != null; n = n.getNextNode()) {
            result.add(mapping.apply(n.getValue()));
        }
        return result;
    }

    /** Returns a new chain of the mapped points of this node and all nodes after it, at the same parameters. */
    default <R extends Coord> KnotNode<R> map(Function<? super P, ? extends R> mapping) {
        // The first node is new, so the source chain is never changed.
        final KnotNode<R> first = new KnotVector.KnotListNode<>(getParameter(), mapping.apply(getValue()));
        KnotNode<R> last = first;
        for (KnotNode<P> n = getNextNode(); n != null; n = n.getNextNode()) {
            // insert returns the new node, so last moves forward each time and the points stay in
            // parameter order.
            last = last.insert(n.getParameter(), mapping.apply(n.getValue()));
        }
        return first;
    }

    /** Hands the value of this node and of each following node, in order, to the sink. */
    default void emitFrom(java.util.function.Consumer<? super P> sink) {
        for (KnotNode<P> n = this; n != null; n = n.getNextNode()) {
            sink.accept(n.getValue());
        }
    }

    /** Iterates over this node and all nodes after it, in parameter order. */
    @Override
    default Iterator<KnotNode<P>> iterator() {
        return new Iterator<KnotNode<P>>() {
            private KnotNode<P> next = KnotNode.this;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public KnotNode<P> next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                KnotNode<P> n = next;
                // The following node is read when this node is returned, so a node inserted after
                // it before the next call is still visited.
                next = n.getNextNode();
                return n;
            }
        };
    }
}
