package unnamed;

public final class Marker
{
  private final Point3 position;
  private final int column;
  private final int row;

  public Marker(Point3 position, int column, int row)
  {
    // Stores position.mutableCopy() instead of the caller's instance.
    this.position = position.mutableCopy();
    this.column = column;
    this.row = row;
  }
}
