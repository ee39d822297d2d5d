/*
 * Defines the SOLID entity as a concrete Solid bound to a drawing. It reports the DXF name "SOLID"
 * and the SOLID visitor type, and it dispatches both visitor kinds to their SolidEntity overloads.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;

/**
 * The SOLID entity.
 *
 */
public class SolidEntity extends Solid<SolidEntity> {

  public SolidEntity(Drawing aZeichnung) {
    super(aZeichnung);
  }

  @Override
  protected SolidEntity createEmpty(Drawing aZeichnung) {
    // Gives the base class a fresh instance on the same drawing, typed as SolidEntity, so that
    // copies keep the concrete class.
    return new SolidEntity(aZeichnung);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion aVersion) {
    // The answer is false for every document version.
    return false;
  }

  @Override
  public <S> void accept(EntityContextVisitor<S> aBesucher, S aArgument) {
    aBesucher.visit(this, aArgument);
  }

  @Override
  public void accept(EntityVisitor aBesucher) {
    aBesucher.visit(this);
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.SOLID;
  }

  @Override
  public String getDxfName() {
    return "SOLID";
  }
}
