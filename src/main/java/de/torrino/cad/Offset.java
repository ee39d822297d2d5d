package de.torrino.cad;

/**
 * An immutable pair of integer values which can be added.
 */
public final class Offset {
  /**
   * Zero offset.
   */
  public static final Offset ORIGIN = new Offset(0, 0);
  private final int dx;
  private final int dy;

  /**
   * Create an offset.
   *
   * @param dx first value
   * @param dy second value
   */
  public Offset(final int dx, final int dy) {
    this.dx = dx;
    this.dy = dy;
  }

  public Offset plus(final Offset other) {
    // Sums componentwise, so (1,2) plus (3,4) gives (4,6). Int overflow wraps silently.
    return new Offset(dx + other.dx, dy + other.dy);
  }

  public int getY() {
    return dy;
  }
}
