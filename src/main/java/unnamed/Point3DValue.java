/*
 * Tag for a 3D point under a base group code whose type must equal XVAL. Both writing and dispatch
 * emit three doubles, at the base code and at base plus 10 and plus 20.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class Point3DValue extends Tag
{
  private final Point3 point;

  public Point3DValue(short groupCode, double a, double b, double c)
  {
    this(groupCode, new Point3Impl(a, b, c));
  }

  public Point3DValue(short groupCode, Point3 point)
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
   * Creates a point value from a 3D point.
   * @param groupCode the group code to use.
   * @param xyz the 3D point value.
   */
  public Point3DValue(short groupCode, Coord3D xyz)
  {
    this(groupCode, new Point3Impl(xyz));
  }

  @Override
  public Object getValue() { return getPoint(); }

  @Override
  public void write(DataWriter dest)
  {
    // With a base code of 10, the coordinates go out under 10, 20 and 30.
    short baseCode = getGroupCode();
    dest.writeDouble(baseCode, point.getX());
    dest.writeDouble(baseCode + 10, point.getY());
    dest.writeDouble(baseCode + 20, point.getZ());
  }

  public Point3 getPoint() { return point; }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    return (groupCode == getGroupCode()) ? this : new Point3DValue(groupCode, point);
  }

  @Override
  public boolean dispatch(ParseContext context, RecordListener listener)
  {
    short baseCode = getGroupCode();
    // && stops at the first coordinate the listener refuses; if X is refused, Y and Z are never
    // offered. The result is true only when all three are accepted.
    return listener.readDouble(baseCode, point.getX(), context)
      && listener.readDouble((short)(baseCode + 10), point.getY(), context)
      && listener.readDouble((short)(baseCode + 20), point.getZ(), context);
  }
}
