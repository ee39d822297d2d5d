package de.torrino.ac.database;

/**
 * The data of one 2D polyline vertex for drawing: its position in 3D and the widths and bulge
 * of the segment starting at it.
 */
public interface VertexData extends VertexMarker {
    /** Returns the x coordinate. */
    double getX();

    /** Returns the y coordinate. */
    double getY();

    /** Returns the z coordinate. */
    double getZ();
}
