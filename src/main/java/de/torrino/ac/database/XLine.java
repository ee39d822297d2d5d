package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * Construction line (XLINE) entity: a line through a point, infinite in both directions.
 */
public class XLine extends GeometryUtil<XLine>
{

    /**
     * XLine is never stored in any document version either.
     */
    public XLine(Drawing doc)
    {
        super(doc);
    }

    @Override
    protected XLine createEmpty(Drawing doc)
    {
        return new XLine(doc);
    }

    /**
     * Cannot be split into simpler entities.
     */
    @Override
    public boolean isExplodable()
    {
        return false;
    }

    /**
     * Needs no class entry in any document version, so an XLine is never registered as a class.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    @Override
    public String getClassName()
    {
        // Spelled AcDbXline, with a lower case l, so it differs in case from the type name XLINE.
        return "AcDbXline";
    }

    /*======================================================================*/
    @Override
    public <T> void accept(EntityContextVisitor<T> visitor, T data)
    {
        // Passes data on unchanged to the visitor's XLine overload.
        visitor.visit(this, data);
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public String getTypeName()
    {
        return "XLINE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        // Visitors that dispatch by type constant get XLINE, matching getTypeName.
        return EntityContextVisitor.XLINE;
    }

    @Override
    public Category getCategory()
    {
        // Counted as substantial even though it cannot be exploded.
        return Category.Substantial;
    }
}
