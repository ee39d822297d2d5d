/*
 * Picks one of two child elements for each model context: the filled one when the context's
 * boolean property "Draw.FillMode" is true, the outline one otherwise. The constructor's fillMode
 * is passed as the fallback to that property lookup. getChild and getChildEntries apply the same
 * test.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;

import java.util.Collection;
import java.util.List;

import unnamed.ChainablePredicate;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.Pair;

/**
 * Chooses between a filled and an outline element depending on the
 * context flag "Draw.FillMode".
 */
public class FillModeSwitch extends AbstractGroup {
    private final SpatialElement filledElement;
    private final SpatialElement outlineElement;
    private final boolean fillMode;

    public FillModeSwitch(SpatialElement filledElement, SpatialElement outlineElement, boolean fillMode) {
        super(false);
        this.filledElement = filledElement;
        this.outlineElement = outlineElement;
        this.fillMode = fillMode;
    }

    @Override
    public SpatialElement getChild(ModelContext world) {
        return world.getBooleanProperty("Draw.FillMode", fillMode) ? filledElement : outlineElement;
    }

    @Override
    protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries() {
        // The two predicates are exact opposites, so in any context exactly one entry applies;
        // filled comes first and outline second, the same order withChildren reads by index.
        return Lists.of(new OrderedPair[]{
                OrderedPair.of(filledElement, (ChainablePredicate<ModelContext>) model -> model.getBooleanProperty("Draw.FillMode", fillMode)),
                OrderedPair.of(outlineElement, (ChainablePredicate<ModelContext>) model -> !model.getBooleanProperty("Draw.FillMode", fillMode))
        });
    }

    @Override
    protected FillModeSwitch withChildren(List<Pair<SpatialElement>> head) {
        // Index 0 becomes the filled child and index 1 the outline child; the fallback mode is
        // kept.
        return new FillModeSwitch(targetOf(head.get(0)), targetOf(head.get(1)), fillMode);
    }
}
