package unnamed;

import de.torrino.cad.TagValueException;
import de.torrino.ac.fonts.FontTypes;

/**
 * Common interface for accessing tag values.
 */
public interface ValueAccessor
{
  /**
   * Each getter declares TagValueException for a tag that cannot supply its value in that form.
   */
  public String getString(FontTypes.FontEncoding decoder)
    throws TagValueException;
  public String getString()
    throws TagValueException;
  public byte[] getBytes()
    throws TagValueException;
  public double getDouble()
    throws TagValueException;
  public short getShort()
    throws TagValueException;
  public short getUnsignedShort()
    throws TagValueException;
  public int getInt()
    throws TagValueException;
  public long getLong()
    throws TagValueException;
  public boolean getBoolean()
    throws TagValueException;
}
