package de.torrino.ac.swing;

import java.io.File;
import java.io.IOException;

import unnamed.FileSetting;

/**
 * Host of image exports: where they are saved and how an image is written.
 */
public interface ExportHost {
    /**
     * Get the directory in which exports are saved.
     *
     * @return directory
     */
    File getDirectory();

    /**
     * Get the setting which keeps the directory of the export dialogs.
     *
     * @return directory setting
     */
    FileSetting getDialogSettings();

    /**
     * Save the current view as an image.
     *
     * @param name       file name
     * @param formatName image format, such as {@code png}
     * @throws IOException on write errors
     */
    void saveImage(String name, String formatName) throws IOException;
}
