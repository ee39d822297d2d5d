/*
 * TRACE entity: a Solid subtype that reports its own DXF name and visitor type, sends both visitor
 * kinds to their trace overloads, and creates empty instances of its own type.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * Trace entity.
 */
public class TraceEntity extends Solid<TraceEntity>
{
    public TraceEntity(Drawing d) {
        super(d);
    }

    @Override
    protected TraceEntity createEmpty(final Drawing d) {
        return new TraceEntity(d);
    }

    @Override
    public <S> void accept(final EntityContextVisitor<S> visitor, final S state) {
        visitor.visit(this, state);
    }

    @Override
    public void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.TRACE;
    }

    @Override
    public String getDxfName() {
        return "TRACE";
    }

    /**
     * Returns false for every document version, so this entity type never gets a class
     * entry.
     */
    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return false;
    }
}
