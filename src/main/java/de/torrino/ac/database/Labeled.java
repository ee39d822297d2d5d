package de.torrino.ac.database;

import java.util.List;

import unnamed.Tag;

/**
 * Something shown with a name, a description and its group tags.
 */
public interface Labeled {

    /** Returns the name. */
    String getName();

    /** Returns a short description. */
    String getDescription();

    /** Returns the group tags that make up the item. */
    List<Tag> getTags();
}
