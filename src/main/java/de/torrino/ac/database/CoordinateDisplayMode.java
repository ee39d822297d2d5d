package de.torrino.ac.database;

/**
 * Display of the cursor coordinates, header variable {@code $COORDS}.
 */
public enum CoordinateDisplayMode
{
    /** Updated only when a point is picked. */
    Static,
    /** Updated continuously. */
    Continuous,
    /** Distance and angle from the last point while a point is requested. */
    Polar;

    /**
     * Get the value stored for a document version. Every version stores the ordinal.
     *
     * @param version document version
     * @return stored value
     */
    public short getCode(final de.torrino.cad.DocumentVersion version)
    {
        // The version is ignored and the ordinal stored, so the constant order must not change.
        return (short) ordinal();
    }
}
