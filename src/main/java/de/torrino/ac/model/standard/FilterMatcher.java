/*
 * Matches cells whose extra object is an entity, by looking up the entity's visitor type in a
 * table of yes/no answers and falling back to a fixed default for types not in the table; no
 * traversal state is kept.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntityContextVisitor;
import de.torrino.drawing.model.DrawParams;

import java.util.HashMap;
import java.util.Map;

public class FilterMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
  private final Map<EntityContextVisitor.EntityTypeName, Boolean> filter;
  private final boolean defaultMatch;

  public FilterMatcher(Map<EntityContextVisitor.EntityTypeName, Boolean> filter, boolean matched) {
    // The table is copied, so later changes to the caller's map do not affect matching.
    this.filter = new HashMap<>(filter);
    this.defaultMatch = matched;
  }

  @Override
  public MatchResult match(T cell) {
    Object o = cell.getExtra();
    if (o == null || !(o instanceof Entity)) return MatchResult.FailContinue;
    Entity<?> entity = (Entity<?>) o;
    Boolean b = filter.get(entity.getVisitorType());
    return (b == null ? defaultMatch : b) ? MatchResult.MatchContinue : MatchResult.FailContinue;
  }

  @Override
  public void push(T cell) {
    // no need
  }

  @Override
  public void pop() {
    // no need
  }
}
