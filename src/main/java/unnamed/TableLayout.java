/*
 * Groups table contents built from the given table entity with lazily created settings and a
 * mutable marker list.
 */
package unnamed;

import de.torrino.ac.database.TableEntity;

import java.util.LinkedList;
import java.util.List;

public class TableLayout {
    private final TableContents document;
    private TableSettings settings;
    private final List<Marker> entries;

    public TableLayout(TableEntity table) {
        this.document = new TableContents(table);
        this.entries = new LinkedList<>();
    }

    public TableContents getDocument() {
        return document;
    }

    /**
     * Synchronized so that concurrent first calls create a single TableSettings.
     */
    public synchronized TableSettings getSettings() {
        if (settings == null)
            settings = new TableSettings();
        return settings;
    }

    /**
     * Returns the live list.
     */
    public List<Marker> getEntries() {
        return entries;
    }
}
