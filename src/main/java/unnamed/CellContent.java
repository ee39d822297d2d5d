/*
 * Base for a cell's content. It keeps an optional list of AttributeDefinition items and a lazily
 * created CellFormat, reads content from values passed in by group code, and writes it back framed
 * by CELLCONTENT_BEGIN and CELLCONTENT_END. While reading, a positive count under 91 opens the
 * item list, each 330 string starts a new item, and later int values and 301 strings go to the
 * last item added. Subclasses supply the content type and the part written between the type mask
 * and the item count.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;
import de.torrino.util.Iterables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class CellContent<T extends CellContent<T>> implements SessionCopyable<T>, ReaderHandler
{
  /**
   * Stays null until addItem or a positive count under 91 creates it. In that case writeTo emits a
   * count of 0 and no items.
   */
  private List<AttributeDefinition> items;

  public abstract ContentType getType();

  private CellFormat settings = null;

  protected CellContent()
  {
  }

  /**
   * Each item is copied into the target session. The settings are not carried over and start null
   * in the copy.
   */
  protected CellContent(CellContent<?> source, DatabaseSession target)
  {
    if (source.items != null)
    {
      items = new ArrayList<>(source.items.size());
      for (AttributeDefinition attdef : source.items)
      {
        items.add(attdef.copy(target));
      }
    }
  }

  public CellFormat getSettings()
  {
    // Created on first call, so content whose settings are never requested keeps this field null.
    if (settings == null)
    {
      settings = new CellFormat();
    }
    return settings;
  }

  public void addItem(AttributeDefinition item)
  {
    if (items == null)
    {
      items = new LinkedList<>();
    }
    items.add(item);
  }

  @Override
  public boolean handleInt(short groupCode, int value, ParseContext context)
  {
    switch (groupCode)
    {
      case 91:
        // A positive count replaces any earlier list. A count of 0 or less leaves items unchanged,
        // and while the list is null, later 330 and 301 strings return false.
        if (value > 0)
        {
          items = new ArrayList<>();
        }
        break;
      default:
        if (items != null)
        {
          // Any other int goes to the item most recently added by a 330 string.
          return items.get(items.size() - 1).handleInt(groupCode, value, context);
        }
        return false;
    }
    return true;
  }

  @Override
  public boolean handleDouble(short groupCode, double value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean handleShort(short groupCode, short value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean handleString(short groupCode, String value, ParseContext context)
  {
    switch (groupCode)
    {
      case 1:
        if ("CELLCONTENT_BEGIN".equals(value))
        {
          // The begin marker is accepted without changing any state.
          return true;
        }
        break;
      case 309:
        if ("CELLCONTENT_END".equals(value))
        {
          // The end marker pops the context's reader stack, and the method still returns false.
          ReaderStacks.popReader(context);
        }
        break;
      case 302:
        // Accepted only when the value is CONTENT, the first string writeTo emits.
        return "CONTENT".equals(value);
      case 330:
        if (items != null)
        {
          // Each 330 string starts a new item, and the same value is also handed to that item.
          AttributeDefinition item = new AttributeDefinition();
          items.add(item);
          return item.handleString(groupCode, value, context);
        }
        break;
      case 301:
        if (items != null)
        {
          return items.get(items.size() - 1).handleString(groupCode, value, context);
        }
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public boolean handleLong(short groupCode, long value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean handleBytes(short groupCode, byte[] value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean readObject(ParseContext context)
  {
    return false;
  }

  @Override
  public void collectChildren(PreparationListener converter)
  {
  }

  protected abstract void writeContent(TrackingWriter dest);

  @Override
  public void writeTo(TrackingWriter dest)
  {
    // The output order is 302 CONTENT, 1 begin marker, 90 type mask, subclass content, 91 count
    // followed by the items, and 309 end marker.
    dest.writeString(302, "CONTENT");

    dest.writeString(1, "CELLCONTENT_BEGIN");

    dest.writeValue(90, Iterables.toMask(getType()));
    writeContent(dest);

    if (items != null)
    {
      dest.writeInt(91, items.size());
      for (AttributeDefinition item : items)
      {
        item.writeTo(dest);
      }
    }
    else
    {
      dest.writeInt(91, 0);
    }

    dest.writeString(309, "CELLCONTENT_END");
  }
}
