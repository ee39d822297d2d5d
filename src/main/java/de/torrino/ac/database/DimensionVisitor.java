/*
 * Routes the OleFrame and Ole2Frame visits into one visit(OleObject) method through raw casts.
 */
package de.torrino.ac.database;

public interface DimensionVisitor extends EntityVisitor {

  void visit(OleObject<?> entity);

  @Override
  default void visit(OleFrame entity) {
    visit((OleObject)entity);
  }

  @Override
  default void visit(Ole2Frame entity) {
    visit((OleObject)entity);
  }

}
