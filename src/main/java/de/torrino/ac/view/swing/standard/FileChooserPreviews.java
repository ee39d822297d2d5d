package de.torrino.ac.view.swing.standard;

import de.torrino.cad.DocumentLoader;
import de.torrino.cad.DrawingOptions;

import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Shows a preview picture of the selected drawing next to the list of a file chooser.
 */
public final class FileChooserPreviews {
    /** The size of the preview pictures. */
    private static final Dimension PREVIEW_SIZE = new Dimension(160, 160);

    private FileChooserPreviews() {
    }

    /**
     * Adds the preview to the chooser.
     *
     * @param options     how drawings are loaded for their previews
     * @param loader      loads the drawings
     * @param chooser     the chooser to extend
     * @param maxFileSize files larger than this many bytes get no preview
     * @param gate        limits the loads running at once, null for the default
     */
    public static void install(DrawingOptions options, DocumentLoader loader, JFileChooser chooser,
                               long maxFileSize, PreviewLoader.LoadGate gate) {
        final PreviewLoader previews = new PreviewLoader(options, loader, PREVIEW_SIZE, 4,
                gate != null ? gate : PreviewLoader.DEFAULT_GATE, maxFileSize);
        final JLabel label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Eight more pixels each way leave room for the etched border, so 160 by 160 becomes 168
        // by 168.
        label.setPreferredSize(new Dimension(PREVIEW_SIZE.width + 8, PREVIEW_SIZE.height + 8));
        label.setBorder(BorderFactory.createEtchedBorder());
        chooser.setAccessory(label);
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> {
            final File file = chooser.getSelectedFile();
            // Clearing the selection, or choosing a directory or a missing file, clears the
            // preview.
            if (file == null || !file.isFile()) {
                label.setIcon(null);
                label.setToolTipText(null);
                return;
            }
            final String path = file.getPath();
            // The callback may run off the event thread, so the label is updated through
            // invokeLater.
            previews.notifyPreview(path, (name, image, tooltip) -> SwingUtilities.invokeLater(() -> {
                // A late picture of a file that is no longer selected is not shown.
                final File current = chooser.getSelectedFile();
                if (current != null && current.getPath().equals(name)) {
                    // A null image clears the icon but still sets the tooltip.
                    label.setIcon(image != null ? new ImageIcon(image) : null);
                    label.setToolTipText(tooltip);
                }
            }));
        });
    }
}
