package unnamed;

import de.torrino.ac.database.CopyTarget;

/**
 * Context for reading one object: its owner, target position and length.
 */
public interface ReadContext {
    CopyTarget<?> getOwnerObject();

    BitPosition getTarget();

    long getLength();

    /** Returns the position behind the object's data: its target advanced by its length in bytes. */
    default BitPosition getEndPosition() {
        return getTarget().addBytes(getLength());
    }

    /**
     * @return {@code false} unless overridden
     */
    default boolean isEmbedded() {
        return false;
    }
}
