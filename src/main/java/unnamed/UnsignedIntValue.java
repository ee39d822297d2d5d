/*
 * Int tag whose 32 bits are written and displayed as an unsigned number.
 */
package unnamed;

/**
 * A tag containing a 32 bit unsigned integer.
 */
public final class UnsignedIntValue extends IntValue
{
  public UnsignedIntValue(short groupCode, int value)
  {
    super(groupCode, value);
  }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeUnsignedInt(getGroupCode(), getIntValue());
  }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    // Re-keying keeps the unsigned class. The inherited constructor still requires type code 6.
    return (groupCode == getGroupCode())
      ? this
      : new UnsignedIntValue(groupCode, getIntValue());
  }

  @Override
  public String getValueString()
  {
    // The value goes through DoubleUtil.toUnsignedLong before formatting, so -1 reads as
    // 4294967295.
    return Long.toString(DoubleUtil.toUnsignedLong(getIntValue()));
  }
}
