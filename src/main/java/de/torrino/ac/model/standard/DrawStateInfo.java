package de.torrino.ac.model.standard;

/**
 * Receives accepted and rejected objects.
 */
public interface DrawStateInfo {
    /**
     * Implementations get objects one at a time; nothing here restricts their type.
     */
    void accept(Object obj);
    void reject(Object obj);
}
