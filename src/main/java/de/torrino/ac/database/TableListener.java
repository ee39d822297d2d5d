package de.torrino.ac.database;

/**
 * Told when entries of a symbol table are added, removed or replaced.
 *
 * @param <T> the entry type
 */
@SuppressWarnings("rawtypes")
public interface TableListener<T extends SymbolTableRecordBase> {
    /** Called after the entry was added to the table. */
    void entryAdded(SymbolTables.Table<? extends T> table, T entry);

    /** Called after the entry was removed from the table. */
    void entryRemoved(SymbolTables.Table<? extends T> table, T entry);

    /** Called after the old entry was replaced by the new one. */
    void entryReplaced(SymbolTables.Table<? extends T> table, T oldEntry, T newEntry);

    /** Returns the object the listener belongs to, by which it is removed again. */
    Object getOwner();
}
