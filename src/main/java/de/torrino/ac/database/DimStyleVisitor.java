package de.torrino.ac.database;

/**
 * A visitor creating a result from a database session.
 */
public interface DimStyleVisitor <T>
{
    /**
     * Visits a database session.
     * @param db the session to visit
     * @return a result depending on the visitor
     */
    T visit(DatabaseSession db);
}
