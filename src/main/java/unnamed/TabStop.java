/*
 * Immutable tab stop with a position, an offset and an integer alignment. The position instance is
 * kept as passed.
 */
package unnamed;

public final class TabStop
  implements Cloneable
{
  private final Point3 position;
  private final double offset;
  private final int alignment;

  public TabStop(Point3 position, double offset, int alignment)
  {
    this.position = position;
    this.offset = offset;
    this.alignment = alignment;
  }
}
