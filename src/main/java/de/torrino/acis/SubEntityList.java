/*
 * Holds sub entities in the order they are added, so an entity's index is its 0-based position.
 * Lookups turn both a missing index and a wrong class into AcisParseException.
 */
package de.torrino.acis;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link EntityPool} implementation holding sub entities.
 */
public class SubEntityList implements EntityPool {

    private final List<AcisEntity> subEntities = new ArrayList<AcisEntity>();

    @Override
    public <T extends AcisEntity> T getEntity(int index, Class<T> cls) throws AcisParseException {
        try {
            return cls.cast(this.subEntities.get(index));
        }
        catch (IndexOutOfBoundsException e) {
            throw new AcisParseException("No sub entity at index " + index, e);
        }
        catch (ClassCastException e) {
            throw new AcisParseException("Sub entity is not of class " + cls.getCanonicalName(), e);
        }
    }

    @Override
    public void addEntity(AcisEntity entity) {
        // Duplicates are not detected; each call appends and gets the next index.
        this.subEntities.add(entity);
    }
}
