/*
 * Wraps a new AlignedDimensionContext, held in a ContextHolder bound to the drawing, as a database
 * object, and supplies the visitor dispatch plus the type and class names under which it is
 * listed.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.AlignedDimensionContext;
import de.torrino.ac.db.context.ContextHolder;

/**
 * Database object wrapper for {@link AlignedDimensionContext} instances (the scale dependent data
 * of aligned and rotated dimensions).
 */
public class AlignedDimensionContextData
        extends DbObjectBase<AlignedDimensionContextData, AlignedDimensionContext> {

    public AlignedDimensionContextData(Drawing drawing) {
        // Each wrapper gets its own new context, so no two wrappers share one.
        super(drawing, new ContextHolder<>(drawing, new AlignedDimensionContext()));
    }

    @Override
    protected AlignedDimensionContextData createEmpty(Drawing drawing) {
        return new AlignedDimensionContextData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDB_ALDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbAlignedDimensionObjectContextData";
    }
}
