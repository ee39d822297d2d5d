package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import unnamed.Sink3D;
import unnamed.Transform;

public class Region extends AcisGeometry<Region>
{

    /**
     * Region is never stored in any document version.
     */
    public Region(Drawing doc)
    {
        super(doc);
    }

    @Override
    protected Region createEmpty(Drawing doc)
    {
        return new Region(doc);
    }

    /**
     * Needs no class entry in any document version.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    @Override
    public String getTypeName()
    {
        return "REGION";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.REGION;
    }

    /**
     * The geometry comes from the ACIS data, drawn as for every ACIS entity; ACIS failures are
     * logged there and the region is left undrawn, so one bad region does not stop the whole
     * drawing.
     */
    @Override
    public void drawWith(Sink3D sink, Transform t, CompletionMode dc, boolean fill)
    {
        super.drawWith(sink, t, dc, fill);
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S data)
    {
        visitor.visit(this, data);
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

}
