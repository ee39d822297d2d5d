/*
 * Defines the ray entity, whose geometry handling comes from its generic base class. This class
 * supplies only identity and policy: the type name RAY, the class name AcDbRay, the visitor type,
 * visitor dispatch and its category. Rays cannot be exploded and need no class entry in any
 * document version. createEmpty builds a blank ray in the given drawing.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * Ray entity.
 */
public class Ray extends GeometryUtil<Ray>
{

    public Ray(Drawing doc)
    {
        super(doc);
    }

    @Override
    protected Ray createEmpty(Drawing doc)
    {
        return new Ray(doc);
    }

    @Override
    public boolean isExplodable()
    {
        // Always false, so callers that explode entities keep a ray as one entity.
        return false;
    }

    /**
     * Needs no class entry in any document version, so a Ray is never registered as a class.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    @Override
    public String getClassName()
    {
        return "AcDbRay";
    }

    /*======================================================================*/
    @Override
    public <T> void accept(EntityContextVisitor<T> visitor, T data)
    {
        // Dispatches to the visitor's Ray overload, passing the caller's data unchanged.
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
        return "RAY";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.RAY;
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }
}
