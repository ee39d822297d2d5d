/*
 * A database object that holds the per-scale data of an ordinate dimension: each instance wraps a
 * new OrdinateDimensionContext in a ContextHolder bound to its drawing. OrdinateDimension reads
 * these holders to build its scale context map, and the object names itself with its own type and
 * class strings.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.OrdinateDimensionContext;
import de.torrino.cad.Drawing;

public class OrdinateDimensionContextData extends DbObjectBase<OrdinateDimensionContextData, OrdinateDimensionContext> {
    public OrdinateDimensionContextData( Drawing model ) {
        super( model, new ContextHolder<>( model, new OrdinateDimensionContext() ) );
    }

    @Override
    protected OrdinateDimensionContextData createEmpty( Drawing model ) {
        return new OrdinateDimensionContextData( model );
    }

    @Override
    public void accept( DbVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    public String getTypeName() {
        return "ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbOrdinateDimensionObjectContextData";
    }

    /**
     * Context data belongs to one entity and has no counterpart in another drawing; copies are always made.
     */
    @Override
    public OrdinateDimensionContextData createFromDocument(Drawing drawing) {
        return null;
    }
}
