/*
 * Wraps a single child element that is shown in every context, together with a function that turns
 * one ModelContext into another. mapModel applies that function to the context it is given.
 * withChildren rebuilds the wrapper around the replacement child, keeping the same function.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import unnamed.ChainablePredicate;
import unnamed.OrderedPair;
import unnamed.Pair;

/**
 * An element that has a {@link ModelContext} transformation embedded.
 */
public class MappedElement extends AbstractGroup {
    private final SpatialElement element;
    private final Function<ModelContext, ModelContext> mapping;

    public MappedElement(SpatialElement element, Function<ModelContext, ModelContext> mapping) {
        super(true);
        this.element = element;
        this.mapping = mapping;
    }

    @Override
    public SpatialElement getChild(ModelContext world) {
        return element;
    }

    @Override
    protected AbstractGroup withChildren(List<Pair<SpatialElement>> head) {
        return new MappedElement(targetOf(head.get(0)), mapping);
    }

    @Override
    protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries() {
        // ChainablePredicate.always() makes the only child apply in any context, matching
        // getChild, which ignores its argument.
        return Collections.singleton(OrderedPair.of(element, ChainablePredicate.always()));
    }

    @Override
    public ModelContext mapModel(ModelContext model) {
        return mapping.apply(model);
    }
}
