/*
 * Wraps radial dimension context data as a database object, giving each instance a new
 * RadialDimensionContext inside a ContextHolder bound to the drawing. RadialDimension collects
 * these objects as its scale contexts. The type and class names identify the object when it is
 * written.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.RadialDimensionContext;

public class RadialDimensionObjectContext extends DbObjectBase<RadialDimensionObjectContext, RadialDimensionContext>
{
    public RadialDimensionObjectContext(Drawing drawing)
    {
        super(drawing, new ContextHolder<>(drawing, new RadialDimensionContext()));
    }

    @Override
    protected RadialDimensionObjectContext createEmpty(Drawing drawing)
    {
        return new RadialDimensionObjectContext(drawing);
    }

    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public String getTypeName()
    {
        return "ACDB_RADIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName()
    {
        return "AcDbRadialDimensionObjectContextData";
    }
}
