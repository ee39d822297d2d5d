package de.torrino.ac.database;

/**
 * A part of an object that can be copied within a copy session, which maps the references of the copy.
 *
 * @param <T> the type of the copy
 */
public interface SessionCopyable<T> {

    /**
     * Returns a copy whose references are mapped through the session.
     *
     * @param session the copy session
     * @return the copy
     */
    T copy(DatabaseSession session);
}
