/*
 * Wraps a diametric dimension context as a database object so it can be visited and named like
 * other objects. The type name and the class name are fixed strings shared by every instance.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;

/**
 * Database object wrapper for {@link de.torrino.ac.db.context.DiametricDimensionContext}
 * instances.
 */
public class DiametricDimensionContextData
        extends DbObjectBase<DiametricDimensionContextData, de.torrino.ac.db.context.DiametricDimensionContext> {

    public DiametricDimensionContextData(Drawing drawing) {
        // Each instance wraps a new DiametricDimensionContext, which DiametricDimension.getContextMap
        // casts back from the holder.
        super(drawing, new ContextHolder<>(drawing, new de.torrino.ac.db.context.DiametricDimensionContext()));
    }

    /**
     * Builds a fresh instance for the given drawing, which wraps its own new context rather than
     * sharing this one's.
     */
    @Override
    protected DiametricDimensionContextData createEmpty(Drawing drawing) {
        return new DiametricDimensionContextData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDB_DMDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbDiametricDimensionObjectContextData";
    }
}
