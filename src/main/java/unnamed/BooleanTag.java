/*
 * Immutable tag that holds a boolean for a group code whose type is INT16, BOOLEAN or INT8;
 * writing, value access and group-code changes all pass the primitive through unchanged.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class BooleanTag extends Tag
{

  private final boolean value;

  public BooleanTag(final short groupCode, final boolean value)
  {
    super(groupCode);
    this.value = value;
    switch (getType().getTypeCode())
    {
      // INT16, BOOLEAN and INT8 group codes may carry a boolean
      case 3:
        case 8:
        case 9:
        break;
      default:
        throw new InvalidVersionException("err!GroupCode", groupCode, "BOOLEAN");
    }
  }

  public Object getValue()
  {
    return value;
  }

  public void write(DataWriter writer)
  {
    writer.write(getGroupCode(), value);
  }

  public boolean getBoolean()
  {
    return value;
  }

  public Tag withGroupCode(final short gc) 
  {
    // A different code goes through the constructor's check again, so moving to a code whose type
    // is XVAL, such as 10, throws InvalidVersionException.
    return gc == getGroupCode() ? this : new BooleanTag(gc, value);
  }
}
