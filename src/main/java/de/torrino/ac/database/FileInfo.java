package de.torrino.ac.database;

import javax.swing.JComponent;

/**
 * Information about a drawing file, made of entries that the file information view lists.
 */
public final class FileInfo {

    /**
     * Never instantiated; the class only holds the nested Entry type.
     */
    private FileInfo() {
    }

    /**
     * One piece of information about a file.
     */
    public interface Entry {

        /** Returns the name of the entry. */
        String getName();

        /** Returns a short description of the entry. */
        String getDescription();

        /** Returns the information as plain text. */
        String getText();

        /** Creates a component that shows the information. */
        JComponent createComponent();
    }
}
