package de.torrino.ac.database;

/**
 * An entity that owns a list of vertices.
 */
public interface VertexHost {
    /** Returns the vertices in order. */
    VertexList<?> getVertices();

    /** Returns this entity as a vertex host. */
    VertexHost asVertexHost();
}
