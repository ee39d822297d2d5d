/*
 * Matches cells whose resolved layer is the target layer. A default-layer target matches any cell
 * on a default layer; other targets are first followed through first xref dependents until a
 * non-dependent one is reached. A stack holds the layer resolved at each nesting level, so push
 * and pop must be paired.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.XRefState;
import de.torrino.drawing.model.DrawParams;
import de.torrino.util.debug.Debug;

import java.util.Stack;

import unnamed.Lists;

public class ScopeMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
  private final boolean atRoot;
  private final DbRecord target;

  private final DbRecord defaultTarget;
  private final Stack<DbRecord> stack = new Stack<>();


  public ScopeMatcher(DbRecord target) {
    if (target.isDefaultLayer()) {
      atRoot = true;
    } else {
      atRoot = false;
      try {
        while (target.getFlags().contains(XRefState.XRefDependent)) {
          target = Lists.get(target.getXrefDependents(), 0);
        }
      } catch (IndexOutOfBoundsException ioobe) {
        Debug.debug(ioobe);
      }
    }
    this.target = target;
    this.defaultTarget = target.getDrawing().getDefaultLayer();
  }

  @Override
  public MatchResult match(T cell) {
    DbRecord scope = currentNode(cell);
    if (atRoot) return scope.isDefaultLayer() ? MatchResult.MatchContinue : MatchResult.FailContinue;
    return target == scope ? MatchResult.MatchContinue : MatchResult.FailContinue;
  }

  private DbRecord currentNode(T cell) {
    if (stack.isEmpty()) {
      DbRecord root = cell.getRoot();
      // At top level the cell's own root layer is used, or the drawing's default layer when the
      // cell has none.
      return root != null ? root : defaultTarget;
    }
    return cell.resolveLayer(stack.peek());
  }

  @Override
  public void push(T cell) {
    stack.push(currentNode(cell));
  }

  @Override
  public void pop() {
    stack.pop();
  }
}
