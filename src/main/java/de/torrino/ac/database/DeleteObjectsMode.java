package de.torrino.ac.database;

/**
 * What happens to the objects used to create other objects, header variable {@code $DELOBJ}.
 */
public enum DeleteObjectsMode
{
    /** Objects are retained. */
    Retain(0),
    /** Objects are deleted. */
    Delete(1),
    /** Profile curves are deleted, cross sections and guides are kept. */
    DeleteProfiles(2),
    /** The user is asked whether to delete profile curves. */
    AskProfiles(-2),
    /** The user is asked whether to delete all objects. */
    AskAll(-1);

    /**
     * The value stored in $DELOBJ; the two ask modes are negative, so the code is signed.
     */
    private final short code;

    DeleteObjectsMode(final int code)
    {
        // All codes lie between -2 and 2, so narrowing to short keeps them.
        this.code = (short) code;
    }

    /**
     * Get the stored value.
     *
     * @return code
     */
    public short getCode()
    {
        return code;
    }
}
