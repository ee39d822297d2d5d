/*
 * Keeps every group value read for an entity while the parse context is in ReadForWriting mode, so
 * the entity can later be written back tag for tag. Each read method records its value and then
 * still passes it to the base class. String tags of handle type are later swapped for object tags
 * once the parser resolves the handle. Copying remaps the list for the work session, handle
 * collection registers its references, and the property list shows the tags that follow the first
 * subclass marker.
 */
package de.torrino.ac.database;

import static de.torrino.cad.DrawingOptions.ReadMode.ReadForWriting;

import de.torrino.cad.Drawing;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.ObjectTag;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * An entity which keeps the tags read for a later rewrite.
 */
public abstract class XDataEntity<T extends XDataEntity<T>> extends Entity<T> {
  /**
   * Tags remembered while reading for writing, or null if none.
   */
  private List<Tag> xdata;


  protected XDataEntity(Drawing aZeichnung) {
    super(aZeichnung);
  }

  @Override
  protected void copyFrom(CopyTarget<?> aUrsprungsvorlage, DatabaseSession workSession) {
    super.copyFrom(aUrsprungsvorlage, workSession);
    XDataEntity<?> source = (XDataEntity<?>) aUrsprungsvorlage;
    // A source without remembered tags leaves xdata null in the copy as well.
    if (source.xdata != null) {
      this.xdata = remapList(source.xdata, workSession);
    }
  }

  @Override
  protected void collectHandles(CopyTarget.CopyVisitor aKopierbesucher) {
    super.collectHandles(aKopierbesucher);
    // The tag list is passed as-is, and it may be null when nothing was remembered.
    aKopierbesucher.addAllReferences(this.xdata, getDrawing());
  }

  protected void addExtendedData(Tag aTag) {
    // The list is created lazily on the first tag, so xdata stays null for an entity that was not
    // read for writing.
    if (xdata == null)
      xdata = new LinkedList<>();
    xdata.add(aTag);
  }

  @Override
  public boolean readString(short aGruppencode, String aWert, ParseContext aParseContext) {
    // remember the data only when reading for writing
    if (aParseContext.getReadMode() == ReadForWriting) {
      addExtendedData(new StringValue(aGruppencode, aWert));
      if (Tag.typeOf(aGruppencode) == Tag.HANDLE) {
        // The index is captured at the time of reading; because tags are only ever appended, that
        // slot still holds this tag when the resolve callback runs.
        int tagpos = xdata.size() - 1;
        long handle = Handle.parseHandle(aWert);
        // A handle that parses to 0 registers no callback, so the string tag stays in the list.
        if (handle != 0) {
          // replace the tag once the handle is resolved
          aParseContext.onResolve(handle, resolved -> {
            Tag replaced = xdata.set(tagpos, new ObjectTag(aGruppencode, resolved));
        });
        }
      }
    }
    return super.readString(aGruppencode, aWert, aParseContext);
  }

  @Override
  public boolean readDouble(short aGruppencode, double aWert, ParseContext aParseContext) {
    if (aParseContext.getReadMode() == ReadForWriting) {
      addExtendedData(new DoubleTag(aGruppencode, aWert));
    }
    return super.readDouble(aGruppencode, aWert, aParseContext);
  }

  @Override
  public boolean readShort(short aGruppencode, short aWert, ParseContext aParseContext) {
    if (aParseContext.getReadMode() == ReadForWriting) {
      addExtendedData(Tag.create(aGruppencode, aWert));
    }
    return super.readShort(aGruppencode, aWert, aParseContext);
  }

  @Override
  public boolean readInt(short gruppencode, int aWert, ParseContext aKontext) {
    if (aKontext.getReadMode() == ReadForWriting) {
      addExtendedData(new IntValue(gruppencode, aWert));
    }
    return super.readInt(gruppencode, aWert, aKontext);
  }

  @Override
  public boolean readBytes(short aGruppencode, byte[] aWerte, ParseContext aParseContext) {
    if (aParseContext.getReadMode() == ReadForWriting) {
      addExtendedData(new ByteArrayTag(aGruppencode, aWerte));
    }
    return super.readBytes(aGruppencode, aWerte, aParseContext);
  }

  @Override
  public void writeDxf(TrackingWriter aWriter)
  {
    // Output comes only from remembered tags: with no tags nothing is written, and otherwise the
    // entity name is followed by each tag in the order it was read.
    if (xdata != null) {
      aWriter.beginEntity(this);
      aWriter.writeString(0, getDxfName());
      for (Tag tag : xdata) {
        aWriter.writeGroupCode(tag);
      }
    }
  }

  @Override
  public void collectProperties(Consumer<Property> aTarget)
  {
    super.collectProperties(aTarget);
    if (xdata == null) {
      return;
    }
    int groupIndex = 0;
    // skip everything up to the first subclass marker which is not AcDbEntity
    boolean seenEntityStart = false;

    for (Tag tag : xdata) {
      if (!seenEntityStart) {
        // The tag that sets the flag is itself shown. For example, the tags [100 AcDbEntity, 8
        // layer, 100 AcDbLine, 10 x] give group 0 for "100 AcDbLine" and group 1 for "10 x".
        if (tag.getGroupCode() == 100 && !tag.getValueString().equals("AcDbEntity")) {
          seenEntityStart = true;
        } else {
          continue;
        }
      }
      Object content = tag.getValue();
      CopyTarget<?> owner = null;
      // Handle values also contribute the object that owns them to the property; other values have
      // no owner.
      if (content instanceof Handle) {
        owner = ((Handle) content).getOwner();
      }

      aTarget.accept(PropertyFactory.createFormattedGrouped(
        "infXRECORDgroup", new Object[] { groupIndex++ }, tag.getValue(), owner, tag.getGroupCode()));
    }

  }

}
