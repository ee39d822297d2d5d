/*
 * Line spacing kinds with spacing factors 1 and 2.
 */
package unnamed;

public enum LineSpacing
{
  Single(1),
  Double(2);

  private final int spacing;

  LineSpacing(int spacing)
  {
    this.spacing = spacing;
  }

  public int getSpacing()
  {
    return spacing;
  }

  public static LineSpacing fromValue(int value)
  {
    // A value of 1 gives Single and 2 gives Double. Other values, such as 0 or 3, fall back to
    // Single.
    return ElementAccess.getOrDefault(values(), value - 1, Single);
  }
}
