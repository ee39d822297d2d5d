package de.torrino.ac.db;

import de.torrino.ac.database.*;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.InsertContext;
import de.torrino.ac.db.context.ContextHolder;

/**
 * A context data object holding the reference to a block.
 */
public class BlockRefContextData extends DbObjectBase<BlockRefContextData, InsertContext>
{
    /**
     * Each instance gets its own context holder with fresh context data.
     */
    public BlockRefContextData(Drawing drawing) {
        super(drawing, new ContextHolder<>(drawing, new InsertContext()));
    }

    @Override
    protected BlockRefContextData createEmpty(Drawing drawing)
    {
        return new BlockRefContextData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public String getTypeName()
    {
        return "ACDB_BLKREFOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getDxfName()
    {
        return "AcDbBlkRefObjectContextData";
    }

    /**
     * Context data belongs to one entity and has no counterpart in another drawing; copies are always made.
     */
    @Override
    public BlockRefContextData createFromDocument(Drawing drawing) {
        return null;
    }
}
