/*
 * Wraps one element in a group whose single child is returned for every model context and always
 * included; rebuilding the group keeps only the first entry of the new child list.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.ChainablePredicate;
import unnamed.OrderedPair;
import unnamed.Pair;

/**
 * A group holding exactly one element, so the element gets its own drawing parameters.
 */
public class WrappedElement extends AbstractGroup {
    private final SpatialElement element;

    public WrappedElement(SpatialElement element) {
        super(true);
        this.element = element;
    }

    @Override
    public SpatialElement getChild(ModelContext model) {
        return element;
    }

    @Override
    protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries() {
        // The always-true predicate means no model context ever filters the child out.
        return Collections.singleton(OrderedPair.of(element, ChainablePredicate.always()));
    }

    @Override
    protected AbstractGroup withChildren(List<Pair<SpatialElement>> head) {
        // Only head.get(0) is used, so the list must hold at least one pair.
        return new WrappedElement(targetOf(head.get(0)));
    }
}
