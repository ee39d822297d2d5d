/*
 * Wraps a ContextBinding in a ContextHolder tied to the owning drawing and identifies itself to
 * visitors and by fixed type and class names. createEmpty rebuilds the same shape for another
 * drawing, so each copy starts with a new, empty binding rather than sharing one.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextBinding;
import de.torrino.ac.db.context.ContextHolder;

public class ContextKey extends DbObjectBase<ContextKey, ContextBinding> {
    public ContextKey(Drawing drawing) {
        super(drawing, new ContextHolder<>(drawing, new ContextBinding()));
    }

    @Override
    protected ContextKey createEmpty(Drawing nextDrawing) {
        return new ContextKey(nextDrawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        // The visitor is told the concrete type, so it can handle this object without a cast.
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbAngularDimensionObjectContextData";
    }


}
