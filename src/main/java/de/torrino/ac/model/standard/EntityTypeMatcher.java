package de.torrino.ac.model.standard;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntityContextVisitor;
import de.torrino.drawing.model.DrawParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches cells whose value is an Entity by looking up its entity type in a table of selected
 * types, falling back to a default for unlisted types.
 */
public class EntityTypeMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
  /**
   * A null stored value counts as unlisted, because get returns null for it too, so defaultMatch
   * decides.
   */
  private final Map<EntityContextVisitor.EntityTypeName, Boolean> states;
  private final boolean defaultMatch;

  /**
   * Copies the table, so later changes to the caller's map do not alter matching.
   */
  public EntityTypeMatcher(Map<EntityContextVisitor.EntityTypeName, Boolean> states, boolean defaultMatch) {
    this.states = new HashMap<>(states);
    this.defaultMatch = defaultMatch;
  }

  @Override
  public MatchResult match(T cell) {
    Object o = cell.getExtra();
    // A cell whose extra value is not an Entity never matches; matching still continues to the
    // next cell.
    if (!(o instanceof Entity)) return MatchResult.FailContinue;
    Boolean b = states.get(((Entity<?>) o).getVisitorType());
    // Matches continue as well, so the result never stops the walk.
    return (b == null ? defaultMatch : b) ? MatchResult.MatchContinue : MatchResult.FailContinue;
  }

  @Override
  public void push(T cell) {
    // the match does not depend on the path
  }

  @Override
  public void pop() {
    // the match does not depend on the path
  }
}
