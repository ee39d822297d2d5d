/*
 * Database object holding a tolerance context: each instance wraps a new ToleranceContext in a
 * ContextHolder bound to its drawing, and createEmpty builds another with its own fresh context.
 * Type and class names are fixed strings.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.ToleranceContext;

public class FcfObjectContextData extends DbObjectBase<FcfObjectContextData, ToleranceContext> {
    public FcfObjectContextData(Drawing drawing) {
        super(drawing, new ContextHolder<>(drawing, new ToleranceContext()));
    }

    @Override
    protected FcfObjectContextData createEmpty(Drawing drawing) {
        return new FcfObjectContextData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDB_FCFOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbFcfObjectContextData";
    }
}
