package de.torrino.ac.database;

import java.util.List;

import unnamed.Tag;

/**
 * Something with a name, a description and reference tags.
 */
public interface Described
{
	String getName();

	String getDescription();

	/**
	 * Get the references of this object.
	 *
	 * @return a list of tags
	 */
	List<Tag> getReferences();
}
