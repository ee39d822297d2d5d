package unnamed;

public interface SubPath extends Contour {

  /**
   * flatten sets this when the path iterator closes the sub path.
   */
  void setClosed(boolean b);

  /**
   * Ends the building of this sub path: no more points follow, so its storage is trimmed to the
   * points it holds.
   */
  default void finish() {
    trimToSize();
  }
}
