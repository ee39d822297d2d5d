/*
 * Tag for group code 999, whose type is COMMENT; it holds free text and rejects any other group
 * code with a CadException.
 */
package unnamed;

import de.torrino.cad.CadException;

public final class CommentTag extends Tag
{

  private final String text;

  public CommentTag(final String text)
  {
    super((short) 999);
    this.text = text;
  }

  public Object getValue()
  {
    return text;
  }

  public void write(final DataWriter writer)
  {
    writer.write(getGroupCode(), text);
  }

  public Tag withGroupCode(final short gc) throws CadException
  {
    if (gc != 999)
    {
      throw new CadException("err!GroupCode", gc, "COMMENT");
    }
    return this;
  }
}
