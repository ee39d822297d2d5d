/*
 * Database object type holding multiline-text context data in a holder tied to the drawing.
 * createEmpty gives each copy a new holder. Unlike its sibling context-data types, it overrides
 * createFromDocument.
 */
package de.torrino.ac.database;

public class MTextObjectContextDataClass extends DbObjectBase<MTextObjectContextDataClass, de.torrino.ac.db.context.MTextContextData> {

  public MTextObjectContextDataClass(de.torrino.cad.Drawing document) {
    super(document, new de.torrino.ac.db.context.ContextHolder<>(document, new de.torrino.ac.db.context.MTextContextData()));
  }

  @Override
  protected MTextObjectContextDataClass createEmpty(de.torrino.cad.Drawing document) {
    return new MTextObjectContextDataClass(document);
  }

  @Override
  public void accept(DbVisitor v) {
    v.visit(this);
  }

  @Override
  public String getTypeName() {
    return "ACDB_MTEXTOBJECTCONTEXTDATA_CLASS";
  }

  @Override
  public String getObjectName() {
    return "AcDbMTextObjectContextData";
  }

  /**
   * Context data belongs to one entity and has no counterpart in another drawing; copies are always made.
   */
  @Override
  public MTextObjectContextDataClass createFromDocument(de.torrino.cad.Drawing drawing) {
    // Returns null for any drawing, so callers never receive an existing object from the given
    // drawing here.
    return null;
  }
}
