package de.torrino.ac.database;

/**
 * Interface for objects observing added and removed references.
 */
public interface ReferenceObserver<T> {
  /**
   * Notifies the observer that a reference has been added.
   *
   * @param target the referenced target.
   * @param source the source of the reference.
   */
  void referenceAdded(TypedReference<? extends T> target, String source);

  /**
   * Notifies the observer that a reference has been removed.
   *
   * @param target the referenced target.
   * @param source the source of the reference.
   */
  void referenceRemoved(TypedReference<? extends T> target, String source);
}
