package de.torrino.ac.model.standard;

import de.torrino.drawing.model.DrawParams;

/**
 * A matcher that applies another matcher to entities only and prunes after a match.
 */
public class CompositeMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
    /** The matcher to check the element */
    private final EntityMatcher<T> matcher;
    /** The child matcher to apply */
    private final SpatialMatcher<T> next;

    public CompositeMatcher(ValueAccessor<T> accessor, SpatialMatcher<T> next) {
        this.matcher = new EntityMatcher<>(accessor);
        this.next = next;
    }

    @Override
    public MatchResult match(T node) {
        // Only nodes that pass the entity test reach next; all others fail and continue without
        // next being asked.
        if (matcher.matches(node)) {
            MatchResult result = next.match(node);
            switch (result) {
                case FailContinue:
                case FailPrune:
                    return result;
                case MatchContinue:
                    // MatchContinue becomes MatchPrune, so nothing below a match is visited.
                    return MatchResult.MatchPrune;
                case MatchPrune:
                    return result;
            }
        }
        return MatchResult.FailContinue;
    }

    @Override
    public void push(T node) {
        // Forwarded for every node, including those next never matched.
        next.push(node);
    }

    @Override
    public void pop() {
        next.pop();
    }
}
