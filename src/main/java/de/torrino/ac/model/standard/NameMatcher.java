/*
 * Matches cells whose resolved line type name equals a text style's name, ignoring case. Parallel
 * stacks, seeded with the drawing's continuous line type and default layer, track the line type
 * and layer in force at each nesting level, so push and pop must be paired around each descent.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.TextStyle;
import de.torrino.drawing.model.DrawParams;

import java.util.Stack;

public class NameMatcher<T extends DrawParams<T>> implements SpatialMatcher<T> {
  private final String name;
  private final Stack<DbRecord> nodeStack = new Stack<>();
  private final Stack<LineTypeRef> tableStack = new Stack<>();

  public NameMatcher(TextStyle textStyle) {
    this.name = textStyle.getName();
    tableStack.push(textStyle.getDrawing().getContinuousLineType());
    nodeStack.push(textStyle.getDrawing().getDefaultLayer());
  }

  @Override
  public MatchResult match(T cell) {
    return currentTable(cell).getName().equalsIgnoreCase(name) ? MatchResult.MatchContinue : MatchResult.FailContinue;
  }

  private DbRecord currentNode(T cell) {
    return nodeStack.isEmpty() ? cell.getRoot() : cell.resolveLayer(nodeStack.peek());
  }

  private LineTypeRef currentTable(T cell) {
    return cell.resolveLineType(tableStack.peek(), nodeStack.peek());
  }

  @Override
  public void push(T cell) {
    // The line type is resolved before the layer is pushed, so it uses the enclosing level's
    // layer.
    tableStack.push(currentTable(cell));
    nodeStack.push(currentNode(cell));
  }

  @Override
  public void pop() {
    nodeStack.pop();
    tableStack.pop();
  }
}
