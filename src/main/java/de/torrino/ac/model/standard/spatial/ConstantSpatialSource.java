/*
 * A group with one fixed child that getChild returns for every context, listed as a single entry
 * paired with ChainablePredicate.all().
 */
package de.torrino.ac.model.standard.spatial;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.ChainablePredicate;
import unnamed.OrderedPair;
import unnamed.Pair;
import de.torrino.drawing.model.ModelContext;

/*
 * Constant SpatialElement source.
 */
public class ConstantSpatialSource extends AbstractGroup {
    private final SpatialElement node;

    public ConstantSpatialSource(final SpatialElement node, final boolean leaf) {
        super(leaf);
        this.node  = node;
    }

    @Override
    public SpatialElement getChild(final ModelContext c) {
        return node;
    }

    @Override
    protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries() {
        return Collections.singleton(OrderedPair.of(node, ChainablePredicate.all()));
    }

    @Override
    protected AbstractGroup withChildren(List<Pair<SpatialElement>> newChildren) {
        // Only the first new child is kept, so the list must not be empty; the leaf flag carries
        // over unchanged.
        return new ConstantSpatialSource(targetOf(newChildren.get(0)), getLeaf());
    }
}
