package de.torrino.ac.database;

/**
 * Supports visiting of objects in a data holder.
 */
public interface ObjectVisitor extends ObjectHolder {

    /**
     * Let the visitor visit this holder.
     *
     * @param visitor the visitor
     */
    void accept(TableRecordVisitor visitor);

    /**
     * Visit the objects within the holder.
     *
     * @param visitor the visitor
     * @return the visitor's result
     */
    boolean visit(TableRecordVisitor visitor);
}
