/*
 * Base for symbol-table records that, when the document is loaded for writing or live editing,
 * keep every value read as a Tag in read order. writeXData later emits those tags back out. In
 * other load modes the list stays null, and recording, copying and writing of the kept values are
 * all skipped. Copying remaps the kept list through the session, and collectHandles reports its
 * references.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.cad.Drawing;
import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Base class for records which keep their read XData for writing.
 *
 * @param <T> the concrete type
 */
public abstract class XDataTableRecord<T extends XDataTableRecord<T>> extends SymbolTableRecordBase<T> {

  /**
   * An instance of a {@link List} of {@link Tag} records, or {@code null} if
   * XData is not kept
   */
  private List<Tag> xdataRecords;

  protected XDataTableRecord(Drawing document) {
    super(document);
    // Only these two load modes create the list; every other mode leaves it null, which turns off
    // all recording below.
    switch (document.getLoadMode()) {
      case ReadForWriting:
      case ReadForLiveEditing:
        // A LinkedList keeps the tags in read order, and writeXData emits them in that same order.
        this.xdataRecords = new LinkedList<>();
        break;
      default:
        break;
    }
  }

  @Override
  protected void copyFrom(CopyTarget<?> o, DatabaseSession context) {
    super.copyFrom(o, context);
    XDataTableRecord<?> other = (XDataTableRecord<?>)o;
    // If the source kept nothing, this record's own list is left as it was.
    if (other.xdataRecords != null) {
      this.xdataRecords = remapList(other.xdataRecords, context);
    }
  }

  @Override
  protected void collectHandles(CopyTarget.CopyVisitor visitor) {
    super.collectHandles(visitor);
    visitor.addAllReferences(this.xdataRecords, getDrawing());
  }

  /*
   Dxf reading
   */

  @Override
  public boolean readRecord(ParseContext context) {
    // Every record is accepted without further work.
    return true;
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    // The parent handles the value first. The tag is kept as well, and true is returned whatever
    // the parent's result was; the other read methods follow the same pattern.
    super.readDouble(code, value, context);
    if (this.xdataRecords != null) {
      this.xdataRecords.add(new DoubleTag(code, value));
    }
    return true;
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    super.readString(code, value, context);
    if (this.xdataRecords != null) {
      this.xdataRecords.add(new StringValue(code, value));
    }
    return true;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    super.readShort(code, value, context);
    if (this.xdataRecords != null) {
      this.xdataRecords.add(Tag.create(code, value));
    }
    return true;
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    super.readInt(code, value, context);
    if (this.xdataRecords != null) {
      this.xdataRecords.add(new IntValue(code, value));
    }
    return true;
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext context) {
    super.readBytes(code, value, context);
    if (this.xdataRecords != null) {
      this.xdataRecords.add(new ByteArrayTag(code, value));
    }
    return true;
  }

  @Override
  public void writeXData(TrackingWriter writer) {
    if (this.xdataRecords != null) {
      // A code-0 line with the debug name comes before the tags. Nothing is written when no list
      // was kept.
      writer.writeValue(0, this.getDebugName());
      for (Tag tag: this.xdataRecords) {
        writer.writeGroupCode(tag);
      }
    }
  }


}
