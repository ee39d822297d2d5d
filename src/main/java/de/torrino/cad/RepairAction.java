package de.torrino.cad;

import java.util.function.Predicate;

import unnamed.ChainablePredicate;

/**
 * An action to repair problems in loaded data.
 */
public interface RepairAction {
  /**
   * Predicate constant usable as filter for {@link #repair(Drawing, Document, Predicate)}.
   */
  ChainablePredicate<String> DEFAULT_TOKENS = ChainablePredicate.defaultTokens();
  /**
   * Another predicate constant usable as filter for {@link #repair(Drawing, Document, Predicate)}.
   */
  ChainablePredicate<String> EXTRA_TOKENS = ChainablePredicate.extraTokens();

  /**
   * Repair some data structure inside the drawing.
   *
   * @param drawing      the drawing to repair
   * @param doc          the document
   * @param extraTokens  a string filter
   * @return the result; may be {@link Offset#ORIGIN}
   */
  Offset repair(Drawing drawing, Document doc, Predicate<String> extraTokens);
}
