/*
 * Database object type whose data is a hatch context kept in a context holder tied to the drawing.
 * Each instance, including the empty copy target built by createEmpty, gets its own new holder and
 * context. Visitors are dispatched to their overload for this type.
 */
package de.torrino.ac.database;

public class HatchScaleContextDataClass extends DbObjectBase<HatchScaleContextDataClass, de.torrino.ac.db.context.HatchContext> {

  public HatchScaleContextDataClass(de.torrino.cad.Drawing document) {
    super(document, new de.torrino.ac.db.context.ContextHolder<>(document, new de.torrino.ac.db.context.HatchContext()));
  }

  @Override
  protected HatchScaleContextDataClass createEmpty(de.torrino.cad.Drawing document) {
    return new HatchScaleContextDataClass(document);
  }

  @Override
  public void accept(DbVisitor v) {
    v.visit(this);
  }

  @Override
  public String getTypeName() {
    return "ACDB_HATCHSCALECONTEXTDATA_CLASS";
  }

  @Override
  public String getObjectName() {
    return "AcDbHatchScaleContextData";
  }

}
