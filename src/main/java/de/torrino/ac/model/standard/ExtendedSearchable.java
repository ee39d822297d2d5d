package de.torrino.ac.model.standard;

/**
 * Extended variant of {@link Searchable}.
 */
public interface ExtendedSearchable extends Searchable {
}
