package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import de.torrino.cad.LoadOption;
import de.torrino.drawing.model.ModelContext;

import unnamed.Bounds3D;
import unnamed.ChainablePredicate;
import unnamed.ComposableSextFunction;
import unnamed.ElementStyle;
import unnamed.OrderedPair;
import unnamed.Pair;
import unnamed.Sink3D;
import unnamed.Transform;

/**
 * A spatial element which wraps another element and adds known bounds.
 * The counting in
 * {@link #measure(ModelContext, Sink3D, Transform, DbRecord, Iterables)}
 * can be replaced by a given function.
 */
public class StyledElement extends AbstractGroup implements HasBounds {
    private SpatialElement element;
    private final Bounds3D bounds;
    private final ComposableSextFunction<Integer, SpatialElement, ModelContext, Sink3D, Transform, DbRecord, Iterables<LoadOption>> counter;

    /**
     * Wraps an element that shares the given style; the bounds are the element's own.
     */
    public StyledElement(ElementStyle style, SpatialElement element) {
        this(element, element.computeFor(null), null);
    }

    public StyledElement(SpatialElement element, Bounds3D bounds,
                         ComposableSextFunction<Integer, SpatialElement, ModelContext, Sink3D, Transform, DbRecord, Iterables<LoadOption>> counter) {
        super(true);
        this.element = element;
        this.bounds = bounds;
        // Without a counter, counting falls back to the wrapped element's own measure().
        this.counter = counter == null ? SpatialElement::measure : counter;
    }

    @Override
    public SpatialElement getChild(ModelContext model) {
        return element;
    }

    @Override
    protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries() {
        return Collections.singleton(OrderedPair.of(element, ChainablePredicate.always()));
    }

    @Override
    protected AbstractGroup withChildren(List<Pair<SpatialElement>> head) {
        // Rebuilding keeps the bounds and counter but takes the new child, so the bounds are not
        // recomputed.
        return new StyledElement(targetOf(head.get(0)), bounds, counter);
    }

    @Override
    public Bounds3D getBounds() {
        return bounds;
    }

    @Override
    public int measure(ModelContext model, Sink3D into,
                        Transform transform, DbRecord ownerLayer, Iterables<LoadOption> options) {
        // The custom counter receives the wrapped element, not this wrapper.
        return counter.apply(element, model, into, transform, ownerLayer, options);
    }
}
