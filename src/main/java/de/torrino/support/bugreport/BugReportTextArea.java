package de.torrino.support.bugreport;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * A read-only text area in a fixed-width font, for the texts of a bug report.
 */
public class BugReportTextArea extends JTextArea {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param text text to show
     */
    public BugReportTextArea(String text) {
        super(text);
        setEditable(false);
        // Only the family changes. The look-and-feel's size is kept, and the fixed width lines up
        // stack trace columns.
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
        // The caret goes to the start, so an enclosing scroll pane shows the first line.
        setCaretPosition(0);
    }
}
