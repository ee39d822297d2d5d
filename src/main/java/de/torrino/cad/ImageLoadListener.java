package de.torrino.cad;

/**
 * Notification that loading images is finished.
 */
public interface ImageLoadListener {

  /**
   * Called after image loading was finished.
   *
   * @param loader the loader finished
   */
  void finishedImageLoading(ImageLoader loader);
}
