/*
 * Immutable tag that holds a double for group codes whose type code is 4, meaning FLOAT, XVAL,
 * YVAL or ZVAL; getDouble and getDoubleValue both return the stored value.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public final class DoubleTag extends Tag
{

  private final double value;

  public DoubleTag(final short groupCode, final double value)
  {
    super(groupCode);
    this.value = value;
    // 4: FLOAT type code
    if (getType().getTypeCode() != 4)
    {
      throw new InvalidVersionException("err!GroupCode", groupCode, "FLOAT");
    }
  }

  public Object getValue()
  {
    return value;
  }

  public void write(final DataWriter writer)
  {
    writer.write(getGroupCode(), value);
  }

  public double getDouble()
  {
    return getDoubleValue();
  }

  public double getDoubleValue()
  {
    return value;
  }

  /**
   * A move to a code that does not hold a double, such as 70, throws from the constructor.
   */
  public Tag withGroupCode(final short gc) 
  {
    return gc == getGroupCode() ? this : new DoubleTag(gc, value);
  }
}
