/*
 * String tag for group codes of type 1 or 2. The stored text keeps its case, and writing adapts it
 * to the document version.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.InvalidVersionException;

public final class KeywordValue extends Tag
{
  private final String value;

  public KeywordValue(short groupCode, String value)
  {
    super(groupCode);
    this.value = value;

    byte type = getType().getTypeCode();
    if (!(type == 2 || type == 1))
    {
      throw new InvalidVersionException("err!GroupCode", groupCode, "KEYWORD");
    }
  }

  @Override
  public Object getValue() { return value; }
  @Override
  public void write(DataWriter dest)
  {
    // Versions before MIXED_CASE_NAMES get the upper-cased text, so "abc" is written as "ABC".
    // Newer versions get the text unchanged.
    dest.writeString(getGroupCode(), dest.getVersion().isAtLeast(DocumentVersion.MIXED_CASE_NAMES) ? value : value.toUpperCase());
  }

  @Override
  public Tag withGroupCode(short groupCode)
  {
    return (groupCode == getGroupCode()) ? this : new KeywordValue(groupCode, value);
  }
}
