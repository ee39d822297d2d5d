package de.torrino.cad;

import de.torrino.ac.database.FileFormat;

/**
 * A {@link DocumentLoader} which also provides a file format and a title.
 */
public interface DrawingSource extends DocumentLoader {

  /**
   * Get a descriptor with details about this format.
   *
   * @return the file format
   */
  FileFormat getStore();

  /**
   * Get the title.
   *
   * @return the title
   */
  String getTitle();
}
