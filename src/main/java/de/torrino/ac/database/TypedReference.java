package de.torrino.ac.database;

/**
 * Marker interface for typed references.
 */
public interface TypedReference<T> {
}
