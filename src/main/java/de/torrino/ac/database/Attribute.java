/*
 * An ATTRIB entity built on AttributeText. It supplies an empty-instance factory for copying,
 * dispatches visitors to their Attribute overload and reports its DXF and class names. Its own
 * field, blockInsert, is used only when collecting handles, where it is offered to the copy
 * visitor after the superclass handles.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * An attribute.
 */
public class Attribute extends AttributeText<Attribute> {
    private BlockInsert blockInsert;

    /**
     * The constructor is package-private, so instances are made within this package, for example
     * through createEmpty.
     */
    Attribute(Drawing c)   {
        super(c);
    }

    @Override
    protected Attribute createEmpty(Drawing c) {
        return new Attribute(c);
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S arg) {
        visitor.visit(this, arg);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return false;
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.ATTRIB;
    }

    @Override
    public String getDxfName() {
        return "ATTRIB";
    }

    @Override
    public String getClassName() {
        return "AcDbAttribute";
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.addObject(blockInsert);
    }
}
