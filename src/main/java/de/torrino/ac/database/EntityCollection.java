package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import java.util.Collection;

import unnamed.Transform;
import unnamed.Sink3D;

/**
 * Shared interface of plain and filtered entity lists. In accumulateCounts, factor is the number
 * that every count is multiplied with.
 */
public interface EntityCollection<T extends Entity<?>>
        extends EntityOwner, ObservableCollection<T> {

    @Override
    boolean add(Entity<?> entity);

    boolean contains(T e);

    /**
     * Adds an entity that comes from merging another list, with the same checks as any addition.
     *
     * @param entity the entity to add
     */
    void addFrom(CopyTarget<?> entity);

    int count();

    T entityAt(int index);

    void explode(Sink3D visitor,
            Transform transform, CompletionMode completionMode,
            boolean visible);

    Collection<T> asCollection();

    Collection<Property> getCounts();

    Collection<Property> getCountList(boolean totalNeeded);

    Collection<Property> getCountListFor(Drawing document,
            boolean totalNeeded);

    void accumulateCounts(EntityCounter target,
            Drawing document, int factor);
}
