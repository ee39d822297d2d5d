package de.torrino.ac.swing;

import de.torrino.ac.model.standard.drawer.export.PageDrawer;
import de.torrino.ac.model.standard.drawer.export.PostscriptDrawer;

import java.io.OutputStream;
import java.util.Locale;

/**
 * Saves the current view as an encapsulated PostScript document.
 */
public class PostscriptExportAction extends PageExportAction {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action.
     *
     * @param frame  the viewer, whose current view is saved
     * @param locale locale of the action texts
     */
    public PostscriptExportAction(ViewerFrame frame, Locale locale) {
        // The filter appends "ps" to the chosen name; the key selects the action texts.
        super(frame, "actionSavePostscript", "ps", locale);
    }

    @Override
    protected PageDrawer createDrawer(OutputStream os, int width, int height) {
        // The stream belongs to the caller, which closes it after finish(). Width and height are
        // in points.
        return new PostscriptDrawer(os, width, height);
    }
}
