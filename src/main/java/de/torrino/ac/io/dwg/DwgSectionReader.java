package de.torrino.ac.io.dwg;

import de.torrino.cad.SummaryInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

/**
 * Reads the sections of one DWG container format through its {@link DwgReader}.
 */
interface DwgSectionReader {

  /**
   * Reads the header variables.
   *
   * @throws IOException on read problems
   */
  void readHeader() throws IOException;

  /**
   * Reads the summary information.
   *
   * @return the summary information or {@code null} if the file has none
   * @throws IOException on read problems
   */
  SummaryInfo readSummaryInfo() throws IOException;

  /**
   * Reads the class definitions.
   *
   * @throws IOException on read problems
   */
  void readClasses() throws IOException;

  /**
   * Reads the handle map.
   *
   * @return the locations of all objects
   * @throws IOException on read problems
   */
  Collection<HandleLocation> readHandles() throws IOException;

  /**
   * Reads the objects.
   *
   * @param objects the locations of the objects
   * @throws IOException on read problems
   */
  void readObjects(Collection<HandleLocation> objects) throws IOException;

  /**
   * Reads the preview image.
   *
   * @return the image or {@code null}
   * @throws IOException on read problems
   */
  BufferedImage readPreview() throws IOException;

  /**
   * Reads what remains after the objects.
   *
   * @throws IOException on read problems
   */
  void close() throws IOException;
}
