package de.torrino.ac.view.swing;

import de.torrino.cad.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages shown in a status bar, kept in the order they came in so they can be shown again
 * in a {@link MessageLogPane}.
 */
public class Log {
    /**
     * Guarded by this object's lock, which both add and getEntries take.
     */
    private final List<Document.LogEntry> entries = new ArrayList<>();

    /**
     * Adds a message.
     *
     * @param text  the message
     * @param alert whether it is a warning
     */
    public synchronized void add(String text, boolean alert) {
        entries.add(new Document.LogEntry(text, alert));
    }

    /**
     * Returns a snapshot of the messages so far.
     */
    public synchronized List<Document.LogEntry> getEntries() {
        // The copy is made under the lock, so callers can walk it while other threads keep adding.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }
}
