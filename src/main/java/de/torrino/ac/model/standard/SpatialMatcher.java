package de.torrino.ac.model.standard;

import de.torrino.drawing.model.DrawParams;

public interface SpatialMatcher<T extends DrawParams<T>> {
    /**
     * Fail or Match tells whether the node matched; Continue or Prune whether the walk descends
     * into its children.
     */
    enum MatchResult { FailContinue, FailPrune, MatchContinue, MatchPrune }

    /**
     * Reaction to an entity the tree walk encountered.
     * @param node the entity that was met
     * @return the match result
     */
    MatchResult match(T node);

    /**
     * Signal that the walker is about to descend into the children of the current node.
     * @param node the node whose children are entered
     */
    void push(T node);
    
    /**
     * Signal that the walker has left the children entered by the last push.
     */
    void pop();
}
