/*
 * Tag that refers to a database object through a Handle, which may be null, and it makes no
 * group-code check. A null handle is written and printed as "0", and resolveHandle binds the
 * handle's owner to the given drawing before it returns the handle.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Handle;

public final class ObjectTag extends Tag
{

  private final Handle handle;

  public ObjectTag(final short groupCode)
  {
    this(groupCode, (Handle) null);
  }

  public ObjectTag(final short groupCode, final Handle value)
  {
    super(groupCode);
    this.handle = value;
  }

  /**
   * A null target gives a null handle.
   */
  public ObjectTag(final short groupCode, final CopyTarget<?> value)
  {
    this(groupCode, value == null ? null : value.getHandle());
  }

  public Handle getValue()
  {
    return handle;
  }

  public String getValueString()
  {
    return handle == null ? "0" : handle.toString();
  }

  public Handle resolveHandle(final Drawing drawing)
  {
    if (handle == null)
      return null;
    handle.getOwner().setDrawing(drawing);
    return handle;
  }

  public void write(final DataWriter writer)
  {
    writer.write(getGroupCode(), getValueString());
  }

  public Tag withGroupCode(final short gc) 
  {
    return gc == getGroupCode() ? this : new ObjectTag(gc, handle);
  }
}
