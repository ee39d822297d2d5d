package de.torrino.ac.swing;

import de.torrino.ac.model.standard.drawer.export.PageDrawer;
import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.gimmicks.swing.LocalizedAction;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.Messages;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the current view as a page of vector graphics, sized to the view's proportions.
 */
abstract class PageExportAction extends LocalizedAction {
    private static final long serialVersionUID = 1L;

    /** The longer side of the page in points, that of an A4 sheet. */
    private static final int PAGE_LONG_SIDE = 842;

    private final ViewerFrame frame;
    private final String extension;

    /**
     * Creates the action.
     *
     * @param frame     the viewer, whose current view is saved
     * @param baseKey   the resource key of the action texts
     * @param extension the file extension, such as {@code pdf}
     * @param locale    locale of the action texts
     */
    PageExportAction(ViewerFrame frame, String baseKey, String extension, Locale locale) {
        super(baseKey, locale);
        this.frame = frame;
        this.extension = extension;
    }

    /**
     * Creates the drawer which writes the page.
     *
     * @param os     where the page is written
     * @param width  page width in points
     * @param height page height in points
     * @return the drawer
     */
    protected abstract PageDrawer createDrawer(OutputStream os, int width, int height);

    /**
     * Asks for the file, confirms overwriting and writes the view to it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final PersistentFileChooser chooser = new PersistentFileChooser(frame.getDialogSettings());
        final ExtensionFileFilter filter = new ExtensionFileFilter(extension);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The overwrite check below looks at the file after the extension is applied, which is the
        // file actually written.
        final File file = filter.appendExtension(chooser.getSelectedFile());
        if (file.exists() && JOptionPane.showConfirmDialog(frame,
                Messages.format("msgAskFileOverwrite", file.getPath()),
                Messages.lookup("diaOverwrite", (Locale) null),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The page takes the view's proportions, its longer side being PAGE_LONG_SIDE.
        final double aspect = frame.getAspectRatio();
        // For example, aspect 2.0 gives 842 x 421 and aspect 0.5 gives 421 x 842. Rounding up
        // keeps a very narrow side at one point or more. An aspect of exactly 1.0 takes this
        // branch and gives 842 x 842.
        final int width = aspect > 1.0 ? PAGE_LONG_SIDE : (int) Math.ceil(PAGE_LONG_SIDE * aspect);
        final int height = aspect > 1.0 ? (int) Math.ceil(PAGE_LONG_SIDE / aspect) : PAGE_LONG_SIDE;
        // The wait cursor is reset in the finally block, so it is also reset when an exception
        // other than IOException escapes.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The stream is closed only after finish(), so the drawer writes its end of the document
        // into an open stream.
        try (OutputStream os = Files.newOutputStream(file.toPath())) {
            final PageDrawer drawer = createDrawer(os, width, height);
            frame.getViewModel().accept(drawer, width, height, false, height, frame.getProgressListener());
            drawer.finish();
        } catch (IOException ex) {
            // Only write errors are reported here; other exceptions propagate to the caller.
            frame.onError(ex);
        } finally {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }
}
