package de.torrino.ac.model.standard;

import de.torrino.ac.database.Entity;
import de.torrino.drawing.model.DrawParams;

/**
 * A class to test an element whether its link is an entity.
 */
public class EntityMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
    /** An access method to query the parameter entries */
    private final ValueAccessor<T> writer;

    public EntityMatcher(ValueAccessor<T> writer) {
        this.writer = writer;
    }

    @Override
    public MatchResult match(T node) {
        // A node whose link is an Entity matches and its children are skipped; any other node
        // fails and the walk goes on below it.
        return matches(node) ? MatchResult.MatchPrune : MatchResult.FailContinue;
    }

    public boolean matches(T node) {
        // A null link never matches, since instanceof is false for null.
        return writer.getLink(node) instanceof Entity<?>;
    }

    @Override
    public void push(T node) {
        // nothing to do
    }

    /**
     * This matcher keeps no state, so entering and leaving do nothing.
     */
    @Override
    public void pop() {
        // nothing to do
    }
}
