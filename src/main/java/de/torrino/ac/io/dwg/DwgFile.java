/*
 * Contract for an opened drawing file: load it, read its header, object locations and thumbnail,
 * replace the object collection, then finish and close it; each call may throw IOException.
 */
package de.torrino.ac.io.dwg;

import de.torrino.cad.DocumentInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

public interface DwgFile {
    void load() throws IOException;

    DocumentInfo getHeader() throws IOException;

    void close() throws IOException;

    void finish() throws IOException;

    Collection<HandleLocation> getObjects() throws IOException;

    void setObjects(Collection<HandleLocation> result) throws IOException;

    BufferedImage getThumbnail() throws IOException;
}
