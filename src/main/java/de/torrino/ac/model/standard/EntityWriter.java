/*
 * Copies an entity's drawing attributes into a parameter set and keeps a back link in the set's
 * extra slot, which getLink reads again later. Three flags fixed at construction choose which
 * optional parts are written; layer and resolved color are always written.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Entity;
import de.torrino.drawing.model.DrawParams;

/**
 * Copies entity attributes into drawing parameters and reads back the stored link.
 * @param <T> the parameter type
 */
public class EntityWriter<T extends DrawParams<T>> implements ValueAccessor<T> {
    private final boolean writesEntity;
    private final boolean writesExtras;
    private final boolean writesChildren;

    public EntityWriter(ModelSettings settings) {
        // The settings map by position: isEnabled controls the extra link, isWritingExtras the
        // line type and isWritingChildren the line weight.
        this(settings.isEnabled(), settings.isWritingExtras(), settings.isWritingChildren());
    }

    public EntityWriter(boolean writesEntity, boolean writesExtras, boolean writesChildren) {
        this.writesEntity = writesEntity;
        this.writesExtras = writesExtras;
        this.writesChildren = writesChildren;
    }

    @Override
    public void setCell(T params, Entity<?> entity) {
        params.setLayer(entity.getLayer());
        params.setColor(entity.getResolvedColor());
        if (writesExtras) {
            params.setLineType(entity.getLineType());
        }
        if (writesEntity) {
            // The entity itself becomes the extra object and replaces any link set before.
            params.setExtra(entity);
        }
        if (writesChildren) {
            params.setLineWeight(entity.getLineWeight());
        }
    }

    @Override
    public void setLink(T params, CopyTarget<?> link) {
        if (writesEntity) {
            params.setExtra(link);
        }
    }

    @Override
    public CopyTarget<?> getLink(T params) {
        // A null extra gives null; an extra that is not a CopyTarget makes the cast throw
        // ClassCastException.
        return (CopyTarget<?>) params.getExtra();
    }
}
