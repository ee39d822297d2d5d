package unnamed;

import de.torrino.cad.CadException;
import de.torrino.ac.fonts.FontTypes;

/**
 * Common interface for accessing tag values.
 */
public interface ValueAccessor
{
  /**
   * Each getter declares CadException for a tag that cannot supply its value in that form.
   */
  public String getString(FontTypes.FontEncoding decoder)
    throws CadException;
  public String getString()
    throws CadException;
  public byte[] getBytes()
    throws CadException;
  public double getDouble()
    throws CadException;
  public short getShort()
    throws CadException;
  public short getUnsignedShort()
    throws CadException;
  public int getInt()
    throws CadException;
  public long getLong()
    throws CadException;
  public boolean getBoolean()
    throws CadException;
}
