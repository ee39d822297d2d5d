package de.torrino.ac.swing;

import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.ac.view.swing.standard.PreviewLoader;
import de.torrino.util.settings.swing.RecentFilesSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel shown while no drawing is open: the viewer's picture above the recently opened files,
 * each shown with a preview and opened when clicked.
 */
class PreviewPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final RecentFilesSetting.Opener opener;
    private final PreviewLoader previews;
    private final JPanel files = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));

    /**
     * Creates the panel.
     *
     * @param frame       the viewer, which loads the previews and opens the files
     * @param icon        the viewer's picture
     * @param iconSize    size of the picture; previews get half of it
     * @param maxFileSize files larger than this many bytes get no preview
     * @param recentFiles the recently opened files, followed as they change
     */
    PreviewPanel(ViewerFrame frame, Image icon, Dimension iconSize, long maxFileSize, RecentFilesSetting recentFiles) {
        super(new BorderLayout());
        this.opener = frame;
        // Previews get half the picture's size, e.g. a 128 x 128 picture gives 64 x 64 previews.
        this.previews = new PreviewLoader(frame.createConfig(), BasicAcDrawingLoader.cachingLoader,
                new Dimension(iconSize.width / 2, iconSize.height / 2), 4, PreviewLoader.DEFAULT_GATE, maxFileSize);
        final JLabel picture = new JLabel(new ImageIcon(icon));
        picture.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        add(picture, BorderLayout.NORTH);
        add(new JScrollPane(files), BorderLayout.CENTER);
        showFiles(recentFiles);
        // The setting may change on any thread, so the buttons are rebuilt on the event thread.
        recentFiles.addPropertyListener(e -> SwingUtilities.invokeLater(() -> showFiles(recentFiles)));
    }

    /**
     * Puts one button for each recent file, whose picture follows the loading of its preview.
     */
    private void showFiles(RecentFilesSetting recentFiles) {
        // Clearing first keeps a rebuild from adding a second button for each file.
        files.removeAll();
        for (String file : recentFiles.getFiles()) {
            final JButton button = new JButton(new File(file).getName());
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setToolTipText(file);
            button.addActionListener(e -> opener.openDropped(file));
            // The preview may arrive on a loader thread, so the button is changed on the event
            // thread. A button removed by a later rebuild may still get its icon, which is
            // harmless.
            previews.notifyPreview(file, (name, image, tooltip) -> SwingUtilities.invokeLater(() -> {
                // A missing image clears the icon, leaving only the name.
                button.setIcon(image != null ? new ImageIcon(image) : null);
                // The tooltip always starts with the full path.
                button.setToolTipText(tooltip != null ? file + " - " + tooltip : file);
            }));
            files.add(button);
        }
        // The panel may already be shown, so its layout and painting must be redone after its
        // children change.
        files.revalidate();
        files.repaint();
    }
}
