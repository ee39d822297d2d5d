/*
 * Reads, copies and writes the column, row and field-handle lists of a linked table on top of
 * LinkedDataBase. Parsing runs through a reader stack kept in the ParseContext, which the
 * linked-table subclass marker starts. Groups 90, 91 and 92 announce counts. While a column or row
 * count remains, each 300 or 301 value creates a TableColumn or RowData and pushes it as the
 * current reader, and that reader then receives the following values of every type. Field handles
 * arrive through deferred handle resolution. Copying maps them into the target session, fills gaps
 * later and drops the ones still missing.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.Handle;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public abstract class LinkedTableData extends LinkedDataBase {
  /**
   * The copy target that owns this data; visit hands it to a copy visitor, and the copy
   * constructor uses its object to register the finishCloning callback.
   */
  private final CopyTarget<?> table;    // AcDbLinkedTableData
  // LINKED TABLE DATA
  // ==================
  private List<TableColumn> columns;    // NumberOfColumns
  private List<RowData> rows;           // NumberOfRows
  /**
   * Null until group 92 announces a positive count, addFieldHandle or a resolved 360 group creates
   * it, or a non-empty list is copied; writeTo treats null and empty alike.
   */
  private List<Handle> fieldHandles = null; // NumberOfFields

  protected LinkedTableData(CopyTarget<?> table) {
    this.table = table;
    this.columns = new LinkedList<>();
    this.rows = new LinkedList<>();
  }

  @SuppressWarnings("Convert2MethodRef")
  protected LinkedTableData(CopyTarget<?> table, LinkedTableData other, DatabaseSession session) {
    super(other);

    this.table = table;
    if (other.columns.isEmpty()) {
      this.columns = new LinkedList<>();
    } else {
      // Non-empty source lists are copied element by element with copy(session) into a presized
      // ArrayList; empty ones become a new LinkedList.
      this.columns = new ArrayList<>(other.columns.size());
      for (TableColumn column : other.columns) {
        this.columns.add(column.copy(session));
      }
    }
    if (other.rows.isEmpty()) {
      this.rows = new LinkedList<>();
    } else {
      this.rows = new ArrayList<>(other.rows.size());
      for (RowData row : other.rows) {
        this.rows.add(row.copy(session));
      }
    }
    if (other.fieldHandles != null && !other.fieldHandles.isEmpty()) {
      this.fieldHandles = new ArrayList<>(other.fieldHandles.size());
      for (Handle handle : other.fieldHandles) {
        // mapHandle returns the copy if the session already has one; a null result is stored as a
        // placeholder so that each handle keeps the same index as in the source.
        Handle copy = session.mapHandle(handle);
        this.fieldHandles.add(copy);
        if (copy == null) {
          // The index is captured now because later additions move the end of the list before the
          // callback runs.
          int index = this.fieldHandles.size() - 1;
          // When the mapping arrives, the real handle replaces the placeholder at its index.
          session.copyReference(handle, DatabaseSession.CreateMode.SharedCreate, (originalHandle, copiedHandle) -> {
            assert(fieldHandles != null);
            this.fieldHandles.set(index, copiedHandle);
          });
        }
      }
      // there may be null values, if the fieldHandles were added later
      session.finishCloning(table.getObject(), (originalHandle, copiedHandle, nestedSession) -> {
        assert(fieldHandles != null);
        fieldHandles.removeIf(Objects::isNull);
      });
    }
  }

  public void visit(CopyTarget.CopyVisitor visitor) {
    visitor.addObject(table);
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    {
      // While a column or row reader is active, it receives every string group, including subclass
      // markers, before any case here is checked.
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readString(code, value, context);
      }
    }
    switch (code) {
      case 100: { // Subclass marker
        // Starting the stack is what enables the column, row and field-handle cases below; the
        // marker is still passed on to LinkedDataBase.
        if (value.equals("AcDbLinkedTableData")) {
          ReaderStacks.init(context);
        }
        return super.readString(code, value, context);
      }
    }
    if (ReaderStacks.hasStack(context)) {
      switch (code) {
        case 300: {
          // Requires an earlier positive group 90, which sets the counter this case counts down.
          // With a count of 2, the first two 300 values become columns and the third falls through
          // to LinkedDataBase.
          Integer pending = (Integer) context.getAttribute("AcLinkedTableData#ColumnsLeft");
          assert (pending != null);
          if (pending > 0) {    // This is a column - otherwise it is data
            TableColumn column = new TableColumn(value);
            columns.add(column);
            context.setAttribute("AcLinkedTableData#ColumnsLeft", pending - 1);
            ReaderStacks.pushReader(context, column);
            return true;
          }
          break;
        }
        case 301: {
          Integer pending = (Integer) context.getAttribute("AcLinkedTableData#RowsLeft");
          assert (pending != null);
          // Same scheme for rows, driven by group 91 and the rows-left counter.
          if (pending > 0) {    // This is a row - otherwise it is data
            RowData row = new RowData(value);
            rows.add(row);
            context.setAttribute("AcLinkedTableData#RowsLeft", pending - 1);
            ReaderStacks.pushReader(context, row);
            return true;
          }
          break;
        }
        case 360: // field handle
          // The handle is appended in the resolver callback rather than here, and the list is
          // created at that point if no count came first.
          context.resolveHandleLater(Handle.parseHandle(value), handle -> {
            if (fieldHandles == null) {
              Debug.debug("Missing field handles init!");
              fieldHandles = new LinkedList<>();
            }
            fieldHandles.add(handle);
          });
          return true;
      }
    }
    return super.readString(code, value, context);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    // Unlike strings, int groups are handled only after the marker has started the stack; before
    // that every int returns false.
    if (ReaderStacks.hasStack(context)) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readInt(code, value, context);
      }
      switch (code) {
        case 90: {  // Number of columns
          // A count of zero or less is consumed but starts no new list or counter.
          if (value > 0) {
            context.setAttribute("AcLinkedTableData#ColumnsLeft", value);
            // Replacing the list drops any columns added earlier, for example through addColumn.
            columns = new ArrayList<>();
          }
          return true;
        }
        case 91: {  // Number of rows
          if (value > 0) {
            context.setAttribute("AcLinkedTableData#RowsLeft", value);
            rows = new ArrayList<>();
          }
          return true;
        }
        case 92: {  // Number of Fields
          if (value > 0) {
            context.setAttribute("AcLinkedTableData#FieldsLeft", value);
            this.fieldHandles = new ArrayList<>();
          }
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext context) {
    if (ReaderStacks.hasStack(context)) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readBytes(code, value, context);
      }
    }
    return false;
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    if (ReaderStacks.hasStack(context)) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readDouble(code, value, context);
      }
    }
    return false;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    if (ReaderStacks.hasStack(context)) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readShort(code, value, context);
      }
    }
    return false;
  }

  @Override
  public boolean readLong(short code, long value, ParseContext context) {
    if (ReaderStacks.hasStack(context)) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader != null) {
        return reader.readLong(code, value, context);
      }
    }
    return false;
  }

  @Override
  public boolean readObject(ParseContext context) {
    // & keeps calling readObject on every column and row even after one returns false.
    boolean ret = true;
    for (TableColumn column : columns) {
      ret &= column.readObject(context);
    }
    for (RowData row : rows) {
      ret &= row.readObject(context);
    }
    return ret;
  }

  @Override
  public void collectChildren(PreparationListener listener) {
    for (TableColumn column : columns) {
      column.collectChildren(listener);
    }
    for (RowData row : rows) {
      row.collectChildren(listener);
    }
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // Output order is the linked-data name and data, the optional marker, then each count followed
    // by its entries; the field count is written as 0 when the list is null or empty.
    super.writeTo(writer);

    AbstractDbObject.writeOptionalString(writer, "AcDbLinkedTableData");

    writer.writeInt(90, columns.size());
    for (TableColumn column : columns) {
      column.writeTo(writer);
    }

    writer.writeInt(91, rows.size());
    for (RowData row : rows) {
      row.writeTo(writer);
    }

    if (fieldHandles != null && !fieldHandles.isEmpty()) {
      writer.writeInt(92, fieldHandles.size());
      for (Handle handle : fieldHandles) {
        writer.writeHandle(360, handle);
      }
    } else {
      writer.writeInt(92, 0);
    }
  }

  public void addColumn(TableColumn column) {
    columns.add(column);
  }

  public void addRow(RowData row) {
    rows.add(row);
  }

  public void addFieldHandle(Handle handle) {
    // The list is created on demand because it stays null until a count or a handle is seen.
    if (this.fieldHandles == null) {
      this.fieldHandles = new LinkedList<>();
    }
    this.fieldHandles.add(handle);
  }

  /**
   * Cell content whose real type is chosen by group 90: it creates the matching content and puts
   * it in its own place on the reader stack, so later groups go to that content. getType and
   * writeTo delegate to it and throw until it exists.
   */
  public static class Paragraph extends CellContent<Paragraph> {
    private CellContent<?> content;

    public Paragraph() {
      super();
    }

    @SuppressWarnings("unchecked")
    protected Paragraph(Paragraph other, DatabaseSession session) {
      super(other, session);
      if (other.content != null) {
        this.content = other.content.copy(session);
      }
    }

    @Override
    public Paragraph copy(DatabaseSession session) {
      return new Paragraph(this, session);
    }

    @Override
    public ContentType getType() {
      if (content == null) {
        throw new UnexpectedGroupException("Unfinished reading!");
      }
      return content.getType();
    }

    @Override
    public void readChild(ParseContext context, ReaderHandler handler) {

    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90: {
          Iterables<ContentType> types = ContentType.fromValue(value);
          // Checked in the order Value, Field, Block, so a value whose flags include several of
          // these takes the first match; a value with none of them throws.
          if (types.contains(ContentType.Value)) {
            content = new ValueCellContent();
          } else if (types.contains(ContentType.Field)) {
            content = new FieldObject();
          } else if (types.contains(ContentType.Block)) {
            content = new BlockCellContent();
          } else {
            throw new UnexpectedGroupException("Unknown content type: " + value);
          }
          ReaderStacks.replaceReader(context, content);
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return true;
    }

    @Override
    protected void writeContent(TrackingWriter writer) {

    }

    @Override
    public void writeTo(TrackingWriter writer) {
      // Only the wrapped content is written; the paragraph adds no groups of its own.
      if (content == null) {
        throw new UnexpectedGroupException("Unfinished reading!");
      }
      content.writeTo(writer);
    }
  }
}
