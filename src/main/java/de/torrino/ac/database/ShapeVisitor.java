/*
 * Funnels the visits for the six listed dimension types into the one visit(DimensionBase) method,
 * so an implementer can handle them together.
 */
package de.torrino.ac.database;

public interface ShapeVisitor extends EntityVisitor {

  void visit(DimensionBase<?> entity);

  @Override
  default void visit(LineAngularDimension entity) {
    // The raw cast selects the DimensionBase overload; without it the call would recurse into this
    // same method.
    visit((DimensionBase)entity);
  }

  @Override
  default void visit(ThreePointAngularDimension entity) {
    visit((DimensionBase)entity);
  }

  @Override
  default void visit(DiametricDimension entity) {
    visit((DimensionBase)entity);
  }

  @Override
  default void visit(RotatedDimension entity) {
    visit((DimensionBase)entity);
  }

  @Override
  default void visit(OrdinateDimension entity) {
    visit((DimensionBase)entity);
  }

  @Override
  default void visit(RadialDimension entity) {
    visit((DimensionBase)entity);
  }

}
