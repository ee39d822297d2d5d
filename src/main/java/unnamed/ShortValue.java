/*
 * Holds a short for group codes of type 3, 8 or 9 (int16, boolean or int8, per the existing
 * comment) and writes it with writeShort. Re-keying it can produce a different tag class.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public class ShortValue extends Tag
{
  private final short value;

  public ShortValue(short groupCode, short value)
  {
    super(groupCode);
    this.value = value;

    // accepted type codes: int16, boolean, int8
    switch (getType().getTypeCode())
    {
      case 3:
      case 8:
      case 9:
        break;  // OK
      default:
        // Any other type code stops construction with an InvalidVersionException labelled INT16.
        throw new InvalidVersionException("err!GroupCode", groupCode, "INT16");
    }
  }

  @Override
  public Object getValue() { return value; }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeShort(getGroupCode(), value);
  }

  public short getShortValue()
  {
    return value;
  }

  @Override
  public short getShort() { return value; }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    if (groupCode == getGroupCode())
    {
      return this;
    }
    // The default case shares the type 3 branch, so unknown type codes keep ShortValue. Type 8
    // maps any nonzero value to true.
    switch (Tag.typeOf(groupCode).getTypeCode())
    {
      case 9:
        return new ByteValue(groupCode, value);
      default:
      case 3:
        return new ShortValue(groupCode, value);
      case 6:
        return new IntValue(groupCode, value);
      case 7:
        return new LongValue(groupCode, value);
      case 8:
        return new BooleanTag(groupCode, value != 0);
    }
  }
}
