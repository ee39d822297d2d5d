/*
 * Funnels its six resolveClash overloads into one abstract resolveKind, so that a subclass decides
 * every clash kind in one place. Each overload passes its argument on as a NamedEntity and returns
 * the result unchanged.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

public abstract class ResolverAdapter implements NameClashResolver {

    protected abstract ClashResult resolveKind(final NamedEntity clash);

    @Override // NameClashResolver
    public ClashResult resolveClash(final BlockBegin beginClash) {
        return resolveKind (beginClash);
    }

    @Override // NameClashResolver
    public ClashResult resolveClash(final BlockTableRecord recordClash) {
        return resolveKind (recordClash);
    }

    @Override // NameClashResolver
    public ClashResult resolveClash(final DbRecord record) {
        return resolveKind (record);
    }

    @Override // NameClashResolver
    public ClashResult resolveClash(final TextStyleRecord style) {
        return resolveKind (style);
    }

    @Override // NameClashResolver
    public ClashResult resolveClash(final UcsRecord clash) {
        return resolveKind (clash);
    }

    /**
     * The longName argument is ignored, and only the entity reaches resolveKind.
     */
    @Override // NameClashResolver
    public ClashResult resolveClash(final ViewportEntity entity, final boolean longName) {
        return resolveKind (entity);
    }
}
