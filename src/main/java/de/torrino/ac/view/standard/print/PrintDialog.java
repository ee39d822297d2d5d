package de.torrino.ac.view.standard.print;

import de.torrino.ac.view.standard.spatial.SpatialViewController;
import de.torrino.ac.view.swing.StatusPanel;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import unnamed.Bounds3D;
import unnamed.ComposableFunction;
import unnamed.Graphics2DRenderer;
import unnamed.Transform;

/**
 * The dialog that prints the current view through {@link PrinterJob}. The view is fitted into the
 * printable area of the page; extensions can add options and follow the printing.
 */
public class PrintDialog extends JDialog {

    /**
     * Follows the dialog and the printing, and keeps its own options in the preferences.
     */
    public interface Extension {
        /** Called when the dialog is shown. */
        void dialogOpened(PrintDialog printDialog);

        /** Called when the dialog is closed. */
        void dialogClosed(PrintDialog printDialog);

        /** Called before the job is sent; the flag tells whether it prints in black and white. */
        void printStarting(PrintDialog printDialog, boolean monochrome);

        /** Called when the job was sent. */
        void printFinished(PrintDialog printDialog);

        /** Called when the job was canceled or failed. */
        void printCanceled(PrintDialog printDialog);

        /** Reads the extension's options. */
        void loadPreferences(PrintDialog printDialog, Preferences preferences);

        /** Stores the extension's options. */
        void savePreferences(PrintDialog printDialog, Preferences preferences);
    }

    /** The prefix of the dialog's resource keys. */
    private static final String KEYS = "de.torrino.ac.view.standard.print.PrintPreviewDialog#";

    static {
        // Registered once, when the class loads, so the texts exist before the constructor reads
        // them.
        Messages.addBundle("de.torrino.ac.view.standard.print.PrintResourceBundle");
    }

    private final Preferences preferences;
    private final SpatialViewController view;
    private final StatusPanel status;
    private final String jobName;
    private final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    private final List<Extension> extensions = new ArrayList<>();
    /**
     * With zero rows and two columns the grid fills row by row. Options must therefore come as
     * label and component pairs, or every later pair shifts column.
     */
    private final JPanel options = new JPanel(new GridLayout(0, 2, 6, 4));
    private final JCheckBox monochromeBox = new JCheckBox("", false);

    /**
     * Creates the dialog.
     *
     * @param preferences     where the options of the dialog and its extensions are kept
     * @param owner           the window the dialog belongs to
     * @param view            the view to print
     * @param transformSource gives the placement of printed bounds in the model; the view's own
     *                        print part already places the content, so it is not needed here
     * @param status          shows the progress of printing
     * @param jobName         the name of the print job
     */
    public PrintDialog(Preferences preferences, Window owner, SpatialViewController view,
                       ComposableFunction<Bounds3D, Transform> transformSource, StatusPanel status, String jobName) {
        super(owner, Messages.getHint(KEYS + "title.printer"));
        this.preferences = preferences;
        this.view = view;
        this.status = status;
        this.jobName = jobName;
        final Paper paper = PrinterJob.getPrinterJob().defaultPage().getPaper();
        // Paper measures in points of 1/72 inch. For example, 612 × 792 points become 8.5 × 11
        // inches, and findMedia picks the closest standard size.
        attributes.add(MediaSize.findMedia((float) paper.getWidth() / 72, (float) paper.getHeight() / 72, MediaSize.INCH));
        // The printable area starts from the margins of the platform's default page.
        attributes.add(new MediaPrintableArea((float) paper.getImageableX() / 72, (float) paper.getImageableY() / 72,
                (float) paper.getImageableWidth() / 72, (float) paper.getImageableHeight() / 72, MediaPrintableArea.INCH));

        // This key must match the one written in close().
        monochromeBox.setSelected(preferences.getBoolean("Print_monochrome", false));
        addOption(new javax.swing.JLabel(Messages.getHint(KEYS + "check.monochrome-NAME[ACTION]")), monochromeBox);

        final JButton print = new JButton(Messages.getHint(KEYS + "action.print-NAME[ACTION]"));
        print.addActionListener(e -> print());
        final JButton cancel = new JButton(Messages.getHint(KEYS + "action.cancel-NAME[ACTION]"));
        // Extensions hear of the cancel before close() makes them save their options and reports
        // the closing.
        cancel.addActionListener(e -> {
            extensions.forEach(x -> x.printCanceled(this));
            close();
        });
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(print);
        buttons.add(cancel);

        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window must go through close(), which stores the options and tells the
        // extensions. Letting Swing close it directly would skip that.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                extensions.forEach(x -> x.dialogOpened(PrintDialog.this));
            }

            @Override
            public void windowClosing(WindowEvent e) {
                extensions.forEach(x -> x.printCanceled(PrintDialog.this));
                close();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Returns the print attributes, which extensions may change.
     */
    public PrintRequestAttributeSet getAttributes() {
        return attributes;
    }

    /**
     * Adds a labeled option to the dialog.
     */
    public void addOption(JComponent label, JComponent option) {
        options.add(label);
        options.add(option);
        pack();
    }

    /**
     * Adds an extension and lets it read its options.
     */
    public void addExtension(Extension extension) {
        extensions.add(extension);
        // Options are loaded as soon as the extension is added. An extension added after the
        // window opened has missed dialogOpened.
        extension.loadPreferences(this, preferences);
    }

    /**
     * Tells the dialog that the attributes changed, so the layout is redone.
     */
    public void attributesChanged() {
        options.revalidate();
        repaint();
    }

    /**
     * Lets the user choose printer and page, then prints the view on one page.
     */
    private void print() {
        // Read once, so the page and printStarting see the same choice.
        final boolean monochrome = monochromeBox.isSelected();
        final PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(jobName);
        job.setPrintable(new ViewPrintable(monochrome));
        // False means the user dismissed the printer dialog. The print dialog stays open, and any
        // printer or page choices remain in attributes for the next try.
        if (!job.printDialog(attributes)) {
            extensions.forEach(x -> x.printCanceled(this));
            return;
        }
        extensions.forEach(x -> x.printStarting(this, monochrome));
        status.setProgress(0);
        try {
            // No progress between 0 and 1 is reported while the job is sent.
            job.print(attributes);
            status.setProgress(1);
            extensions.forEach(x -> x.printFinished(this));
            close();
        } catch (PrinterException ex) {
            // printStarting was already sent. The dialog stays open and the options are not
            // stored.
            extensions.forEach(x -> x.printCanceled(this));
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Stores the options and closes the dialog.
     */
    private void close() {
        preferences.putBoolean("Print_monochrome", monochromeBox.isSelected());
        extensions.forEach(x -> x.savePreferences(this, preferences));
        extensions.forEach(x -> x.dialogClosed(this));
        dispose();
    }

    /**
     * Draws the view fitted into the printable area of the first page.
     */
    private class ViewPrintable implements Printable {
        private final boolean monochrome;

        ViewPrintable(boolean monochrome) {
            this.monochrome = monochrome;
        }

        @Override
        public int print(Graphics graphics, PageFormat format, int pageIndex) {
            // All content goes on one page. PrinterJob may ask for page 0 more than once, and each
            // call builds the print part again.
            if (pageIndex > 0) {
                return NO_SUCH_PAGE;
            }
            // The imageable area is in points. For example, 1-inch margins on a letter page give x
            // = 72, y = 72, width 468 and height 648.
            final Rectangle2D page = new Rectangle2D.Double(format.getImageableX(), format.getImageableY(),
                    format.getImageableWidth(), format.getImageableHeight());
            final PrintItem item = view.createPrintPart(page, monochrome);
            // With nothing to print, the job gets no pages.
            if (item == null) {
                return NO_SUCH_PAGE;
            }
            // A copy keeps the clip off the printer's own Graphics. The finally block frees it
            // even if rendering throws.
            final Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.clip(page);
                // Printing reports no progress per element.
                item.render(new Graphics2DRenderer(g), null);
            } finally {
                g.dispose();
            }
            return PAGE_EXISTS;
        }
    }
}
