package unnamed;

public interface SubPath extends Contour {

  /**
   * flatten sets this when the path iterator closes the sub path.
   */
  void setClosed(boolean b);
}
