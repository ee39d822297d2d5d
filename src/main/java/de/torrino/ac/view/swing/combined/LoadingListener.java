package de.torrino.ac.view.swing.combined;

/**
 * Interface to monitor loading from the Swing GUI.
 */
public interface LoadingListener
{
  /**
   * Called when the complete file has been loaded.
   *
   * @param filename the name of the file that was loaded
   */
  void finishedLoading(String filename);
}
