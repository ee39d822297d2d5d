package unnamed;

import java.io.File;

/**
 * A persistent setting which holds a file or directory.
 */
public interface FileSetting extends Persistable {
    /**
     * Get the file.
     *
     * @return file, or {@code null} if none is set
     */
    File getFile();

    /**
     * Set the file.
     *
     * @param file new file
     */
    void setFile(File file);
}
