/*
 * Routes the Helix and Spline2 visits into one visit(Spline) method through raw casts.
 */
package de.torrino.ac.database;

public interface SolidVisitor extends EntityVisitor {

  void visit(Spline<?> entity);

  @Override
  default void visit(Helix entity) {
    visit((Spline)entity);
  }

  @Override
  default void visit(Spline2 entity) {
    visit((Spline)entity);
  }

}
