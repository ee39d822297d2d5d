/*
 * Database object type whose data is hatch view context data kept in a context holder tied to the
 * drawing. Each instance, including the empty copy target from createEmpty, gets a new holder and
 * data object. It reports its own type and object names and dispatches visitors to their overload
 * for this class.
 */
package de.torrino.ac.database;

public class HatchViewContextDataClass extends DbObjectBase<HatchViewContextDataClass, de.torrino.ac.db.context.HatchViewContextData> {

  public HatchViewContextDataClass(de.torrino.cad.Drawing document) {
    super(document, new de.torrino.ac.db.context.ContextHolder<>(document, new de.torrino.ac.db.context.HatchViewContextData()));
  }

  @Override
  protected HatchViewContextDataClass createEmpty(de.torrino.cad.Drawing document) {
    return new HatchViewContextDataClass(document);
  }

  @Override
  public void accept(DbVisitor v) {
    v.visit(this);
  }

  @Override
  public String getTypeName() {
    return "ACDB_HATCHVIEWCONTEXTDATA_CLASS";
  }

  @Override
  public String getObjectName() {
    return "AcDbHatchViewContextData";
  }

}
