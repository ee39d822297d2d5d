/*
 * Short tag written with writeUnsignedShort. Re-keying and display read its 16 bits as the range 0
 * to 65535.
 */
package unnamed;

/**
 * A tag containing a 16 bit unsigned integer.
 */
public final class UnsignedShortValue extends ShortValue
{
  public UnsignedShortValue(short groupCode, short value)
  {
    super(groupCode, value);
  }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeUnsignedShort(getGroupCode(), getShortValue());
  }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    if (groupCode == getGroupCode())
    {
      return this;
    }
    // n is the unsigned reading, so -1 becomes 65535 for int and long targets. Casting back to
    // short restores the same bits for the byte and short targets.
    int n = DoubleUtil.toUnsignedInt(getShortValue());
    switch (Tag.typeOf(groupCode).getTypeCode())
    {
      case 9:
        return new ByteValue(groupCode, (short)n);
      // Unknown type codes fall into the type 3 branch and stay unsigned.
      default:
      case 3:
        return new UnsignedShortValue(groupCode, (short)n);
      case 6:
        return new IntValue(groupCode, n);
      case 7:
        return new LongValue(groupCode, n);
      case 8:
        return new BooleanTag(groupCode, n != 0);
    }
  }

  @Override
  public String getValueString()
  {
    return Integer.toString(DoubleUtil.toUnsignedInt(getShortValue()));
  }
}
