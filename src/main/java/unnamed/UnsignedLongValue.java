/*
 * Long tag written with writeUnsignedLong and displayed as an unsigned decimal string.
 */
package unnamed;

/**
 * A tag containing a 64 bit unsigned integer.
 */
public final class UnsignedLongValue extends LongValue
{
  public UnsignedLongValue(short groupCode, long value)
  {
    super(groupCode, value);
  }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeUnsignedLong(getGroupCode(), getLongValue());
  }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    return (groupCode == getGroupCode())
      ? this
      : new UnsignedLongValue(groupCode, getLongValue());
  }

  @Override
  public String getValueString()
  {
    long value = getLongValue();
    // Zero is handled first because the digit loop would emit nothing for it.
    if (value == 0)
    {
      return "0";
    }
    // Digits are built right to left in a 20-char buffer, which fits 18446744073709551615.
    // Unsigned remainder and division treat negative longs as large values, so -1 yields that
    // number.
    char[] s = new char[20];
    int i = 20;

    while (value != 0)
    {
      i--;
      long digit = Long.remainderUnsigned(value, 10);
      s[i] = (char)('0' + digit);
      value = Long.divideUnsigned(value, 10);
    }
    return new String(s, i, 20 - i);
  }
}
