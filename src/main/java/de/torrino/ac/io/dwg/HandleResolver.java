package de.torrino.ac.io.dwg;

/**
 * Interface for callbacks to perform handle resolving.
 */
public interface HandleResolver {

  /**
   * The argument is the base handle used for relative references.
   */
  HandleReference resolve(long handle);
}
