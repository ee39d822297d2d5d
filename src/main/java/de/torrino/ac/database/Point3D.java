package de.torrino.ac.database;

/**
 * Read-only access to three coordinates. No setters are declared here.
 */
public interface Point3D {

    /**
     * @return the X coordinate
     */
    double getX3();

    /**
     * @return the width at the start of the segment
     */
    double getStartWidth();

    /**
     * @return the Z coordinate
     */
    double getZ();
}
