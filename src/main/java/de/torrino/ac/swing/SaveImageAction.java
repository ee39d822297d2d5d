package de.torrino.ac.swing;

import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.gimmicks.swing.LocalizedAction;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the current view as an image in one of the formats the image writers of the platform know.
 */
public class SaveImageAction extends LocalizedAction {
    private static final long serialVersionUID = 1L;

    private final ExportHost host;
    private final String formatName;

    /**
     * Creates one action for each image file suffix a writer of colour images exists for, sorted by name.
     *
     * @param host   the host which writes the image
     * @param locale locale of the action texts
     * @return the actions
     */
    public static SaveImageAction[] createActions(ExportHost host, Locale locale) {
        final Set<String> formats = new TreeSet<>();
        // Only suffixes with a writer that accepts a plain RGB image are offered. A suffix whose
        // writers cannot take colour images gets no action.
        final ImageTypeSpecifier colour = ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB);
        for (String suffix : ImageIO.getWriterFileSuffixes()) {
            if (ImageIO.getImageWriters(colour, suffix).hasNext()) {
                // The TreeSet sorts the names and merges duplicates. A suffix reported by several
                // writers, or in several cases such as "JPG" and "jpg", yields one action.
                formats.add(suffix.toLowerCase(Locale.ROOT));
            }
        }
        return formats.stream().map(f -> new SaveImageAction(host, f, locale)).toArray(SaveImageAction[]::new);
    }

    /**
     * Creates the action for one format.
     *
     * @param host       the host which writes the image
     * @param formatName image format, such as {@code png}
     * @param locale     locale of the action texts
     */
    public SaveImageAction(ExportHost host, String formatName, Locale locale) {
        super("actionSaveImage", locale);
        this.host = host;
        this.formatName = formatName;
        // The texts hold the format as %0, which can only be filled in now that it is known.
        for (String key : new String[] {"i18n.Name", "i18n.ShortDescription"}) {
            final Object resourceKey = getValue(key);
            if (resourceKey != null) {
                putValue(key, resourceKey);
            }
        }
    }

    /**
     * Fills the format name into the name and the tooltip whenever they are translated.
     */
    @Override
    public void putValue(String key, Object value) {
        super.putValue(key, value);
        // The formatName check skips calls made during the super constructor. Cutting off "i18n."
        // gives Swing's NAME and SHORT_DESCRIPTION keys, and "png" is shown as "PNG".
        if (formatName != null && value != null && ("i18n.Name".equals(key) || "i18n.ShortDescription".equals(key))) {
            super.putValue(key.substring("i18n.".length()),
                    Messages.formatFor(getLocale(), value.toString(), formatName.toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Asks for the file and hands it to the host.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // When the host is not a component, both dialogs get no parent.
        final Component parent = host instanceof Component ? (Component) host : null;
        final PersistentFileChooser chooser = new PersistentFileChooser(host.getDialogSettings());
        final ExtensionFileFilter filter = new ExtensionFileFilter(formatName);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            try {
                host.saveImage(filter.appendExtensionToPath(chooser.getSelectedFile()), formatName);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, ex.getLocalizedMessage(), getValue(NAME).toString(),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
