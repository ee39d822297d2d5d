/*
 * Tag for a 2D point under a base group code whose type must equal XVAL. Both writing and dispatch
 * emit two doubles, at the base code and at base plus 10.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class PointValue extends Tag
{
  private final PlanePoint point;

  public PointValue(short groupCode, double a, double b)
  {
    this(groupCode, new PlanePointImpl(a, b));
  }

  private PointValue(short groupCode, PlanePoint point)
  {
    super(groupCode);
    // The type check runs before the point is stored, so a rejected code never yields a tag.
    if (getType() != XVAL)
    {
      throw new InvalidVersionException("err!GroupCode", groupCode, XVAL);
    }
    this.point = point;
  }

  /**
   * Creates a point value from a 2D point.
   * @param groupCode the group code to use.
   * @param xyz the 2D point value.
   */
  public PointValue(short groupCode, Coord2D xyz)
  {
    this(groupCode, new PlanePointImpl(xyz));
  }

  @Override
  public Object getValue() { return getPoint(); }

  @Override
  public void write(DataWriter dest)
  {
    // With a base code of 10, x goes out under 10 and y under 20.
    short baseCode = getGroupCode();
    dest.writeDouble(baseCode, point.getX());
    dest.writeDouble(baseCode + 10, point.getY());
  }

  public PlanePoint getPoint() { return point; }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    return (groupCode == getGroupCode()) ? this : new PointValue(groupCode, point);
  }

  @Override
  public boolean dispatch(ParseContext context, RecordListener listener)
  {
    short baseCode = getGroupCode();
    // && skips Y when the listener refuses X. The result is true only when both coordinates are
    // accepted.
    return listener.readDouble(baseCode, point.getX(), context)
      && listener.readDouble((short)(baseCode + 10), point.getY(), context);
  }
}
