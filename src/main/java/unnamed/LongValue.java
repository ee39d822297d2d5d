/*
 * Tag holding a long for a group code of type code 7 (int64, per the existing comment), written
 * with writeLong.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public class LongValue extends Tag
{
  private final long value;

  public LongValue(short groupCode, long value)
  {
    super(groupCode);
    this.value = value;

    // accepted type code: int64
    if (getType().getTypeCode() != 7)
    {
      // Any other type code stops construction with an InvalidVersionException labelled INT64.
      throw new InvalidVersionException("err!GroupCode", groupCode, "INT64");
    }
  }

  @Override
  public Object getValue() { return value; }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeLong(getGroupCode(), value);
  }

  public long getLongValue()
  {
    return value;
  }

  @Override
  public long getLong() { return value; }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    // Re-keying keeps this class, so a target code of another type throws from the constructor.
    return (groupCode == getGroupCode()) ? this : new LongValue(groupCode, value);
  }
}
