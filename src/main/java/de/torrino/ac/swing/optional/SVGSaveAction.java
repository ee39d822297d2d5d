/*
 * A Swing action that exports the context's view model as an SVG file. It asks for a target
 * through a save chooser filtered to .svg, confirms overwriting, and opens the stream. It then
 * sizes the drawing so its longer side matches a configured length, lets the view model draw into
 * an SvgDrawer, and finishes it. setContext must be called first, because actionPerformed uses the
 * context without a null check. A wait cursor is shown for the whole action, and any exception
 * ends in an error dialog.
 */
package de.torrino.ac.swing.optional;

import de.torrino.ac.model.standard.drawer.export.SvgDrawer;
import de.torrino.ac.swing.ContextAware;
import de.torrino.ac.swing.DrawingContext;
import de.torrino.gimmicks.swing.ResourceAction;
import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * An Action to save the drawing context's drawer to an SVG file
 */
public class SVGSaveAction extends ResourceAction implements ContextAware {

    public SVGSaveAction() {
        super("actionSaveSVG");
    }

    static {
        Messages.loadBundle("de.torrino.ac.swing.dialogs.DialogsResourceBundle");
    }

    private DrawingContext context;


    /** {@inheritDoc} */
    @Override
    public void setContext(DrawingContext context) {
        // Stored for later use by actionPerformed, which reads the frame, aspect ratio, view model
        // and progress listener from it.
        this.context = context;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e the event to be processed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            context.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(Messages.getString("Save as SVG"));
            ExtensionFileFilter fnf = new ExtensionFileFilter(".svg");
            fc.addChoosableFileFilter(fnf);
            fc.setFileFilter(fnf);

            if (fc.showSaveDialog(context.getFrame()) == JFileChooser.APPROVE_OPTION) {
                OutputStream os = null;
                // The selected file passes through the filter before use, so the stored name
                // carries the suffix.
                File file = new File(fnf.appendExtensionToPath(fc.getSelectedFile()));
                // The existence check uses the suffixed name, so "a" prompts when "a.svg"
                // exists.
                if (file.exists()) {
                    int ans = JOptionPane.showConfirmDialog(context.getFrame(),
                            Messages.format("msgAskFileOverwrite", file.getPath()),
                            Messages.getString("diaOverwrite", (Locale) null),
                            JOptionPane.YES_NO_OPTION);
                    if (ans != JOptionPane.YES_OPTION)
                        return;
                }

                try {
                    // An open failure is reported and the action returns before any drawing
                    // starts.
                    os = Files.newOutputStream(file.toPath());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(context.getFrame(),
                            Messages.format("err!openFile", file.getPath(), getLocale()));
                    return;
                }

                // Side length comes from the "svg.side.length" setting with a default of 1000, and
                // any value of 1 or less is replaced by 1000.
                int l = ImageUtils.getInt("svg.side.length", 1000);
                if (l <= 1)
                    l = 1000;
                int scrWidth;
                int scrHeight;
                // The longer side gets the full length. Example with length 1000: an aspect ratio
                // of 2.0 gives 1000 by ceil(500) = 500, and 0.75 gives ceil(750) = 750 by 1000. A
                // ratio of exactly 1.0 takes the else branch and gives 1000 by 1000.
                if (context.getAspectRatio() > 1.0) {
                    scrWidth = l;
                    scrHeight = (int)Math.ceil(l / context.getAspectRatio());
                } else {
                    scrWidth = (int)Math.ceil(l * context.getAspectRatio());
                    scrHeight = l;
                }
                SvgDrawer drawer = new SvgDrawer(os, scrWidth, scrHeight);
                context.getViewModel().accept(drawer, scrWidth, scrHeight, false, scrHeight, context.getProgressListener());
                // The drawer is finished before the stream it writes to is closed.
                drawer.finish();
                os.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(context.getFrame(), ex.getMessage(), Messages.getString("diaError", (Locale) null), JOptionPane.ERROR_MESSAGE);
        } finally {
            // Restores the cursor on every path, including the early returns after a declined
            // overwrite or a failed open.
            context.getFrame().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
