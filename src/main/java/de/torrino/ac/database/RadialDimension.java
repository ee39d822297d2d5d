package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.RadialDimensionContext;

import unnamed.ParseContext;
import unnamed.ContextMap;

public class RadialDimension extends RadialDimensionBase<RadialDimension>
{
    public RadialDimension(Drawing drawing)
    {
        super(drawing);
    }

    public RadialDimension(EntityReader original, ParseContext pc)
    {
        super(original, pc);
    }

    @Override
    protected RadialDimension createEmpty(Drawing drawing)
    {
        return new RadialDimension(drawing);
    }

    @Override
    public DimensionBase.DimensionType getDimensionType()
    {
        // Marks this subclass of RadialDimensionBase as a radius dimension.
        return DimensionBase.DimensionType.Radius;
    }

    /**
     * Return the class name of this dimension.
     *
     * @return The class name
     */
    @Override
    public String getTypeName()
    {
        return "AcDbRadialDimension";
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public ContextMap<Scale, RadialDimensionContext> getContextMap()
    {
        // Scale contexts come from attached RadialDimensionObjectContext objects. Each stored
        // value holds a ContextHolder that is unwrapped to its RadialDimensionContext.
        return getScaleContexts(RadialDimensionObjectContext.class).map(
                t -> t.value.getContext().getDelegate());
    }
}
