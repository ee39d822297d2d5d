/*
 * Tag holding an int for a group code of type code 6 (int32, per the existing comment), written
 * with writeInt.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public class IntValue extends Tag
{
  private final int value;

  public IntValue(short groupCode, int value)
  {
    super(groupCode);
    this.value = value;

    // accepted type code: int32
    if (getType().getTypeCode() != 6)
    {
      // Any other type code stops construction with an InvalidVersionException labelled INT32.
      throw new InvalidVersionException("err!GroupCode", groupCode, "INT32");
    }
  }

  @Override
  public Object getValue() { return value; }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeInt(getGroupCode(), value);
  }

  public int getIntValue()
  {
    return value;
  }

  @Override
  public int getInt() { return value; }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    // Re-keying keeps this class, so a target code of another type throws from the constructor.
    return (groupCode == getGroupCode()) ? this : new IntValue(groupCode, value);
  }
}
