/*
 * Table cell with a name and three parts (linked data, formatted data and table data) that are
 * copied, prepared and written together. Reading goes through the context's reader stack: a begin
 * marker under group code 1 pushes the matching part as the active reader. readChild pops the
 * stack only when the finished child is the table-data part.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class TableCell
implements SessionCopyable<TableCell>, ReaderHandler
{
  private final String name;
  private final LinkedTableCell linkedData;
  private final CellTableFormat formattedData;
  private final TableCellData tableData;

  public TableCell()
  {
    // The default name is CELL.
    this("CELL");
  }

  public TableCell(String name)
  {
    this.name = name;
    this.linkedData = new LinkedTableCell();
    this.formattedData = new CellTableFormat();
    this.tableData = new TableCellData();
  }

  /**
   * Each part is copied into the target session, and the name string is shared.
   */
  protected TableCell(TableCell other, DatabaseSession target)
  {
    this.name = other.name;
    this.linkedData = other.linkedData.copy(target);
    this.formattedData = other.formattedData.copy(target);
    this.tableData = other.tableData.copy(target);
  }

  @Override
  public TableCell copy(DatabaseSession target)
  {
    return new TableCell(this, target);
  }

  @Override
  public boolean readObject(ParseContext context)
  {
    // Uses & so all three parts are evaluated. The result is true only if every part is complete.
    return linkedData.readObject(context)
      & formattedData.readObject(context)
      & tableData.readObject(context);
  }

  /**
   * Numeric values are not handled at this level and are refused.
   */
  @Override
  public boolean readDouble(short groupCode, double value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean readShort(short groupCode, short value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean readInt(short groupCode, int value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean readLong(short groupCode, long value, ParseContext context)
  {
    return false;
  }

  @Override
  public boolean readString(short groupCode, String value, ParseContext context)
  {
    // Only group code 1 carrying one of the three begin markers is accepted. Any other string
    // returns false.
    switch (groupCode)
    {
      case 1:
        switch (value)
        {
          case "LINKEDTABLEDATACELL_BEGIN":
            ReaderStacks.pushReader(context, linkedData);
            return true;
          case "FORMATTEDTABLEDATACELL_BEGIN":
            ReaderStacks.pushReader(context, formattedData);
            return true;
          case "TABLECELL_BEGIN":
            ReaderStacks.pushReader(context, tableData);
            return true;
          default:
            break;
        }
        break;
    }
    return false;
  }

  @Override
  public boolean handleBytes(short groupCode, byte[] value, ParseContext context)
  {
    // Bytes go to the reader on top of the stack and are refused when there is none.
    ReaderNode current = ReaderStacks.currentReader(context);
    return (current != null)
      ? current.handleBytes(groupCode, value, context)
      : false;
  }

  @Override
  public void collectChildren(PreparationListener converter)
  {
    linkedData.collectChildren(converter);
    formattedData.collectChildren(converter);
    tableData.collectChildren(converter);
  }

  @Override
  public void writeTo(TrackingWriter dest)
  {
    // The name goes under 300, followed by the parts in the same order used by readObject and
    // collectChildren.
    dest.writeString(300, name);

    linkedData.writeTo(dest);
    formattedData.writeTo(dest);
    tableData.writeTo(dest);
  }

  @Override
  public void readChild(ParseContext context, ReaderHandler child)
  {
    // Only the table-data part, the last one writeTo emits, triggers a pop. Finishing linked or
    // formatted data leaves the stack unchanged.
    if (child == tableData)
    {
      ReaderStacks.popReader(context);
    }
  }

  /**
   * These getters return the cell's own part objects.
   */
  public LinkedTableCell getLinkedData()
  {
    return linkedData;
  }

  public CellTableFormat getFormattedData()
  {
    return formattedData;
  }

  public TableCellData getTableData()
  {
    return tableData;
  }
}
