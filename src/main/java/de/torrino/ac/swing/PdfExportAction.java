package de.torrino.ac.swing;

import de.torrino.ac.model.standard.drawer.export.PageDrawer;
import de.torrino.ac.model.standard.drawer.export.PdfDrawer;

import java.io.OutputStream;
import java.util.Locale;

/**
 * Saves the current view as a PDF document.
 */
public class PdfExportAction extends PageExportAction {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action.
     *
     * @param frame  the viewer, whose current view is saved
     * @param locale locale of the action texts
     */
    public PdfExportAction(ViewerFrame frame, Locale locale) {
        // The filter appends "pdf" to the chosen name; the key selects the action texts.
        super(frame, "actionSavePDF", "pdf", locale);
    }

    @Override
    protected PageDrawer createDrawer(OutputStream os, int width, int height) {
        // The stream belongs to the caller, which closes it after finish(). Width and height are
        // in points.
        return new PdfDrawer(os, width, height);
    }
}
