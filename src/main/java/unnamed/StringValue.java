/*
 * String tag accepting group codes of type -1, 1 or 2, written unchanged with writeString.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class StringValue extends Tag
{
  private final String value;

  public StringValue(short groupCode, String value)
  {
    super(groupCode);
    // Types -1 and 1 store the value as given, while type 2 trims it, so " A " becomes "A". Any
    // other type throws.
    switch (getType().getTypeCode())
    {
      case -1:
        this.value = value;
        break;
      case 1:
        this.value = value;
        break;
      case 2:
        this.value = value.trim();
        break;
      default:
        throw new InvalidVersionException("err!GroupCode", groupCode, "STRING");
    }
  }

  @Override
  public Object getValue() { return value; }

  @Override
  public String getValueString() { return value; }

  @Override
  public void write(DataWriter dest)
  {
    dest.writeString(getGroupCode(), value);
  }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    return (groupCode == getGroupCode()) ? this : new StringValue(groupCode, value);
  }
}
