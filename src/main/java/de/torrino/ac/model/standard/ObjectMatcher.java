/*
 * Matches a cell whose link, read through a value accessor, is the very object expected (compared
 * by identity). A hit prunes the search below that cell, and no stack state is kept.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.CopyTarget;
import de.torrino.drawing.model.DrawParams;

public class ObjectMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
  private final ValueAccessor<T> accessor;
  private final CopyTarget<?> expected;

  public ObjectMatcher(ValueAccessor<T> valueAccessor, CopyTarget<?> expected) {
    this.accessor = valueAccessor;
    this.expected = expected;

  }

  @Override
  public MatchResult match(T cell) {
    CopyTarget<?> target = accessor.getLink(cell);
    return target == expected ? MatchResult.MatchPrune : MatchResult.FailContinue;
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
