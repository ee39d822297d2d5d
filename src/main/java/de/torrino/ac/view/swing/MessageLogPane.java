/*
 * Shows log entries as read-only styled text under a centred bold title. Each entry becomes one
 * line with an optional local time prefix, in a monospaced style or, for warnings, in bold dark
 * red. appendMessage inserts at a tracked position just after the title block, while appendSection
 * adds a headed block at the end. An entry matching the last one kept within three seconds is
 * dropped.
 */
package de.torrino.ac.view.swing;

import de.torrino.cad.Document;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class MessageLogPane extends JTextPane {

    private static final Color warningColor = new Color(128, 0, 0);

    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Messages.getLocale());
    /**
     * Insertion point for appendMessage, created on the title block's last newline; as a Swing
     * Position it keeps tracking that spot while the text changes, and text added after it by
     * appendSection does not move it.
     */
    private Position lastPosition;

    /**
     * The last message, needed to supress duplications
     */
    private Document.LogEntry lastMessage;

    public MessageLogPane(String title) {
        final int fsize = getFont().getSize();
        final StyledDocument doc = getStyledDocument();
        final Style defStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        final Style regular = doc.addStyle("standard", defStyle);
        StyleConstants.setFontFamily(regular, "Monospaced");
        final Style warning = doc.addStyle("warning", regular);
        StyleConstants.setBold(warning, true);
        StyleConstants.setForeground(warning, warningColor);
        final Style headline = doc.addStyle("title", defStyle);
        StyleConstants.setFontFamily(headline, "SansSerif");
        // Integer arithmetic: a 12-point base font gives 6*12/5 = 14.
        StyleConstants.setFontSize(headline, 6 * fsize / 5);
        StyleConstants.setBold(headline, true);
        StyleConstants.setAlignment(headline, StyleConstants.ALIGN_CENTER);
        try {
            doc.insertString(0, title + "\n\n", headline);
            lastPosition = doc.createPosition(doc.getLength() - 1);
        } catch (BadLocationException e) {
            // A failure while setting up the title is raised as an InternalError, unlike later
            // insert failures, which are only logged.
            throw new InternalError(e.getLocalizedMessage());
        }
        setEditable(false);
    }

    public MessageLogPane(String title, Collection<Document.LogEntry> messages) {
        this(title);
        appendMessages(messages);
    }

    public void appendMessage(Document.LogEntry message) {
        // Each appended entry is echoed to the debug log first, even one that is then dropped as a
        // duplicate.
        Debug.messageLog(message.isWarning() ? "WARNING: " + message.getMessage() : message.getMessage());
        insertMessage(message, lastPosition.getOffset());
    }

    private static boolean isDuplicate(Document.LogEntry e1, Document.LogEntry e2) {
        // Requires the same warning flag, equal text and timestamps at most 3000 ms apart in
        // either order; 10000 and 12500 match, 10000 and 13500 do not.
        return e1.isWarning() == e2.isWarning() && e1.getMessage().equals(e2.getMessage()) &&
                Math.abs(e2.getTimestamp() - e1.getTimestamp()) <= 3000;
    }

    private void insertMessage(Document.LogEntry message, int initialPosition) {
        // Compared only with the last entry kept, not the last one seen: for a message repeated
        // every 2 s, the one at 0 is kept, the one at 2000 is dropped and the one at 4000 is kept.
        if (lastMessage != null && MessageLogPane.isDuplicate(lastMessage, message)) {
            return;
        }
        // Recorded before the insert, so an entry whose insert fails still counts for the
        // duplicate check.
        lastMessage = message;

        final StyledDocument doc = getStyledDocument();
        try {
            long timeStamp = message.getTimestamp();
            StringBuilder s = new StringBuilder();
            // A zero timestamp means no time column; otherwise the time and a tab come before the
            // text.
            if (timeStamp != 0) {
                s.append(MessageLogPane.timeFormat.format(new Date(timeStamp))).append(" \t");
            }
            s.append(message.getMessage()).append('\n');
            doc.insertString(initialPosition, s.toString(), doc.getStyle(message.isWarning() ? "warning" : "standard"));
        } catch (BadLocationException e) {
            Debug.debug(e);
        }
    }

    public void appendMessages(Collection<Document.LogEntry> messages) {
        for (Document.LogEntry message : messages) {
            appendMessage(message);
        }
    }

    public void appendSection(String title, Collection<Document.LogEntry> messages) {
        final StyledDocument doc = getStyledDocument();
        try {
            // Sections go at the document's end, after lastPosition, so later appendMessage calls
            // still insert above them; section entries skip the debug echo but not the duplicate
            // check.
            doc.insertString(doc.getLength(), title + "\n", doc.getStyle("title"));
        } catch (BadLocationException e) {
            Debug.debug(e);
        }
        for (Document.LogEntry message : messages) {
            insertMessage(message, doc.getLength());
        }
    }
}
