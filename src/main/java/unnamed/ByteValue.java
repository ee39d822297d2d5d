/*
 * Holds a short value for a group code whose type code is 8 or 9 (boolean or int8, per the
 * existing comment) and writes it with writeShort. Re-keying it to a different group code can
 * produce a different tag class.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class ByteValue extends Tag
{
  private final short value;

  public ByteValue(short groupCode, short value)
  {
    super(groupCode);
    this.value = value;

    // accepted type codes: boolean, int8
    switch (getType().getTypeCode())
    {
      case 8:
      case 9:
        break;  // OK
      default:
        // Any other type code, such as 3, stops construction with an InvalidVersionException that
        // carries the group code and the label INT8.
        throw new InvalidVersionException("err!GroupCode", groupCode, "INT8");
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
    // The new class follows the target code's type code. Type 9 and unknown codes stay ByteValue,
    // and type 8 turns any nonzero value into true, so 5 gives true.
    switch (Tag.typeOf(groupCode).getTypeCode())
    {
      case 9:
      default:
        return new ByteValue(groupCode, value);
      case 3:
        return new ShortValue(groupCode, value);
      case 6:
        return new IntValue(groupCode, value);
      case 7:
        return new LongValue(groupCode, value);
      case 8:
        return new BooleanTag(groupCode, value != (short)0);
    }
  }
}
