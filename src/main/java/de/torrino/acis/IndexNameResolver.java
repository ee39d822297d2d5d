package de.torrino.acis;

/**
 * Resolves the name belonging to an index.
 */
public interface IndexNameResolver {

    String nameOf(int index);
}
