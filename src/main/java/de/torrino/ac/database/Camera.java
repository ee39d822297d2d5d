package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * An extended record (XRECORD): a free list of tagged values that applications keep in
 * dictionaries, with the rule for duplicates when it is copied (group 280).
 */
public class Camera extends DxfObject<Camera> {
  private List<Tag> tags = new ArrayList<>();
  private DimDuplicateAction duplicateAction = DimDuplicateAction.KeepExisting;
  /**
   * Only the first group 280 after the AcDbXrecord marker is the duplicate rule; later 280 groups
   * are record data.
   */
  private boolean duplicateActionRead;

  public Camera(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Creates a record holding the given tags.
   */
  public Camera(final Drawing drawing, final Tag... entries) {
    super(drawing);
    // The tags are kept in the order given.
    tags.addAll(Arrays.asList(entries));
  }

  /**
   * Returns the tags of the record, in their order.
   */
  public List<Tag> getTags() {
    // The live list; changes to it change the record.
    return tags;
  }

  /**
   * Appends a tag.
   */
  public void addTag(final Tag tag) {
    tags.add(tag);
  }

  /**
   * Returns what happens when a copy meets an existing record of the same name.
   */
  public DimDuplicateAction getDuplicateAction() {
    return duplicateAction;
  }

  /**
   * Sets what happens when a copy meets an existing record of the same name.
   */
  public void setDuplicateAction(final DimDuplicateAction duplicateAction) {
    this.duplicateAction = duplicateAction;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    final Camera other = (Camera) source;
    // Handle tags are mapped to their copies when the session targets another drawing; otherwise
    // the tags are taken over as they are.
    tags = remapList(other.tags, session);
    duplicateAction = other.duplicateAction;
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    // Without the flag every 280 would overwrite the rule; a 280 before the marker goes to the
    // base class.
    if (code == 280 && context.isSubclass("AcDbXrecord") && !duplicateActionRead) {
      duplicateActionRead = true;
      // NotApplicable is the fallback handed to fromIndex.
      duplicateAction = DimDuplicateAction.fromIndex(value, DimDuplicateAction.NotApplicable);
      return true;
    }
    // After the marker every group, codes of 1000 and more too, becomes a tag; the base class only
    // sees groups before it.
    return addIfRecord(Tag.create(code, value), context) || super.readShort(code, value, context);
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    return addIfRecord(new IntValue(code, value), context) || super.readInt(code, value, context);
  }

  @Override
  public boolean readLong(final short code, final long value, final ParseContext context) {
    return addIfRecord(new LongValue(code, value), context) || super.readLong(code, value, context);
  }

  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    return addIfRecord(new DoubleTag(code, value), context) || super.readDouble(code, value, context);
  }

  @Override
  public boolean readString(final short code, final String value, final ParseContext context) {
    return addIfRecord(new StringValue(code, value), context) || super.readString(code, value, context);
  }

  @Override
  public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
    return addIfRecord(new ByteArrayTag(code, value), context) || super.readBytes(code, value, context);
  }

  /**
   * Keeps a tag that follows the record's subclass marker.
   */
  private boolean addIfRecord(final Tag tag, final ParseContext context) {
    if (!context.isSubclass("AcDbXrecord")) {
      return false;
    }
    tags.add(tag);
    return true;
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    // The rule goes out before the tags, as the first 280 is read back as the rule.
    writer.writeShort(280, duplicateAction.ordinal());
    for (final Tag tag : tags) {
      writer.writeGroupCode(tag);
    }
    // Extended data follows the tags.
    writeData(writer);
  }

  @Override
  public String getClassName() {
    return "AcDbXrecord";
  }

  @Override
  public String getTypeName() {
    return "XRECORD";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected Camera createEmpty(final Drawing drawing) {
    return new Camera(drawing);
  }

  /**
   * A record has no counterpart in another drawing; copies are always made.
   */
  @Override
  public Camera createFromDocument(final Drawing drawing) {
    return null;
  }
}
