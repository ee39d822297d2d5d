/*
 * Provides the state shared by block attributes and attribute definitions: tag, flags, field
 * length, a read version, an MTEXT flag, and an optional embedded multiline text. While parsing,
 * once an embedded MTextEntity exists, every read call forwards to it, so the groups that follow
 * land in the MTEXT rather than in this entity. When the field is not set, the embedded text can
 * be rebuilt on demand from the ACAD_MLATT extension dictionary entry, by replaying this entity's
 * own output through SubclassMarkerFilter into a fresh MTEXT. The static visitor walks a drawing's
 * entities, blocks and inserts, and calls linkSubEntities so that the attributes listed in
 * ACAD_MLATT data record this one as their owner. getEntityList builds the per-scale views used
 * for annotative display.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

import de.torrino.util.debug.Debug;

import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.db.context.ColumnContextData;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.fonts.FontListener;
import de.torrino.i18n.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import unnamed.ContextMap;
import unnamed.Countable;
import unnamed.DataWriter;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * An {@link Attribute} or {@link AttributeDefinition}
 */
public abstract class AttributeText<T extends AttributeText<T>> extends TextEntityBase<T> {

  /**
   * Matches a name ending in an underscore and exactly three digits, capturing the prefix and the
   * digits; for example, "ROOM_012" gives "ROOM" and "012".
   */
  public static final Pattern tagIndexPattern = Pattern.compile("^(.*)_(\\d\\d\\d)$");
  /**
   * A traversal whose only effect is linking attribute owners: it descends into drawing entities,
   * block contents, referenced blocks and insert attributes.
   */
  public static final EntityContextVisitor<Object> visitor = new EntityContextVisitorAdapter<Object>() {
    @Override
    public void visitDrawing(Drawing drawing) {
      // The drawing walk starts with a null parameter, and that null is passed down unchanged.
      visitAll(drawing.getEntities().getEntityList(), null);
    }

    @Override
    public void visit(BlockBegin block, Object parameter) {
      visitAll(block.entityList, parameter);
    }

    @Override
    public void visit(BlockInsert insert, Object parameter) {
      // An insert's block definition is visited first, then its own attribute entities.
      visitReference(insert, parameter);
      EntityCollection<Attribute> attributes = insert.getAttributes();
      if (attributes != null) {
        for (Attribute anAttributes : attributes) {
          anAttributes.accept(this, parameter);
        }
      }
    }

    void visitReference(BlockRef reference, Object parameter) {
      BlockBegin block = reference.getBlock();
      if (block != null) {
        visit(block, parameter);
      }
    }

    @Override
    public void visit(IdBlockReference reference, Object parameter) {
      visitReference(reference, parameter);
    }

    @Override
    public void visit(AttributeDefinition attributeDefinition, Object parameter) {
      attributeDefinition.linkSubEntities();
    }

    @Override
    public void visit(Attribute attribute, Object parameter) {
      attribute.linkSubEntities();
    }

  };

  /**
   * Attribute flags, stored as a set with a bit mask; the mask is written as group 70.
   */
  protected de.torrino.util.Iterables<AttributeFlags> flags = AttributeFlags.typeLookup;
  protected String tag = "";
  protected short fieldLength;
  /**
   * Set from the first group 280 in V2010+ files, and by setReadVersion.
   */
  protected short readVersion;
  protected boolean mTextFlag;
  /**
   * The attribute that listed this one in its ACAD_MLATT data; it is set only by linkSubEntities.
   */
  private AttributeText<?> owner;
  /**
   * When this is non-null, all parsed groups are forwarded to this MTEXT, and writeTo appends it
   * for V2018_2023+ output.
   */
  private MTextEntity embeddedText;

  protected AttributeText(Drawing drawing) {
    super(drawing);
    flags = AttributeFlags.typeLookup;
  }

  @Override
  protected void copyFrom(CopyTarget src, DatabaseSession session) {
    super.copyFrom(src, session);
    AttributeText other = (AttributeText) src;
    flags = other.flags;
    tag = other.tag;
    fieldLength = other.fieldLength;
    readVersion = other.readVersion;
    mTextFlag = other.mTextFlag;
    // References to other entities are not shared with the source; they are resolved through
    // session.visit so that the copy points at the session's counterparts.
    if (other.owner != null) {
      owner = (AttributeText) other.owner.visit(session);
    }
    if (other.embeddedText != null) {
      embeddedText = other.embeddedText.visit(session);
    }
  }

  @Override
  public boolean readShort(short groupCode, short value, ParseContext context) {
    // Once an embedded MTEXT is being filled, it receives every short group, including 70 and 280.
    if (embeddedText != null) {
      return embeddedText.readShort(groupCode, value, context);
    }
    switch (groupCode) {
      case 70:
        flags = AttributeFlags.fromMask(value);
        return true;
      case 73:
        fieldLength = value;
        return true;
      case 74:
        vAdjust = TextVerticalAlignment.fromIndex(value);
        return true;
      case 280: {
        // in newer files the first 280 is the version, a later one the MTEXT flag
        if (context.getVersion().isAtLeast(DocumentVersion.V2010)) {
          // The marker lives in the shared ParseContext, not on this entity, so after the first
          // 280 has been taken as the version, every later 280 read with that context sets
          // mTextFlag. For example, in a V2010 file, 280=0 followed by 280=1 gives readVersion 0
          // and mTextFlag true. In older files every 280 sets the flag.
          if (context.get("ATT_READ_VERSION") == null) {
            context.put("ATT_READ_VERSION", Boolean.TRUE);
            readVersion = value;
            return true;
          }
        }
        mTextFlag = value != 0;
        return true;
      }
    }
    return super.readShort(groupCode, value, context);
  }

  @Override
  public boolean readString(short groupCode, String value, ParseContext context) {
    // String groups, including tag code 2, also go to the embedded MTEXT once it exists.
    if (embeddedText != null) {
      return embeddedText.readString(groupCode, value, context);
    }
    switch (groupCode) {
      case 2:
        tag = value;
        return true;
    }
    return super.readString(groupCode, value, context);
  }

  @Override
  public boolean readDouble(short groupCode, double value, ParseContext context) {
    if (embeddedText != null) {
      return embeddedText.readDouble(groupCode, value, context);
    }
    return super.readDouble(groupCode, value, context);
  }

  @Override
  public boolean readInt(short groupCode, int value, ParseContext context) {
    if (embeddedText != null) {
      return embeddedText.readInt(groupCode, value, context);
    }
    return super.readInt(groupCode, value, context);
  }

  @Override
  public boolean readLong(short groupCode, long value, ParseContext context) {
    if (embeddedText != null) {
      return embeddedText.readLong(groupCode, value, context);
    }
    return super.readLong(groupCode, value, context);
  }

  @Override
  public boolean readBytes(short groupCode, byte[] bytes, ParseContext context) {
    if (embeddedText != null) {
      return embeddedText.readBytes(groupCode, bytes, context);
    }
    return super.readBytes(groupCode, bytes, context);
  }

  @Override
  public boolean validate(ParseContext context) {
    // The embedded MTEXT is validated as well, but only the result of the base validation is
    // returned.
    if (embeddedText != null) {
      embeddedText.validate(context);
    }
    return super.validate(context);
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    // Calling equals on the argument means tag must not be null.
    if (!tag.equals(this.tag)) {
      String old = this.tag;
      this.tag = tag;
      fireChange("Attribute.attribTag", old, tag);
    }
  }

  public boolean isInvisible() {
    return flags.contains(AttributeFlags.Invisible);
  }

  public de.torrino.util.Iterables<AttributeFlags> getFlags() {
    return flags;
  }

  public void setFlags(de.torrino.util.Iterables<AttributeFlags> flags) {
    // Objects.equals makes this null-safe, and a change event fires only on a real change.
    if (!java.util.Objects.equals(flags, this.flags)) {
      de.torrino.util.Iterables<AttributeFlags> old = this.flags;
      this.flags = flags;
      fireChange("Attribute.attribFlags", old, flags);
    }
  }

  public void setFieldLength(short fieldLength) {
    if (fieldLength != this.fieldLength) {
      short old = this.fieldLength;
      this.fieldLength = fieldLength;
      fireChange("Attribute.fieldLength", old, fieldLength);
    }
  }

  public void setReadVersion(short readVersion) {
    this.readVersion = readVersion;
  }

  public void setMTextFlag(boolean mTextFlag) {
    this.mTextFlag = mTextFlag;
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    DocumentVersion version = writer.getVersion();
    // Common entity data and the text groups are written first, then the attribute subclass, then
    // the attribute groups, and finally writeData.
    writeEntity(writer, "AcDbText", true, null);
    writer.writePoint(10, getInsertPoint());
    writer.writeDouble(40, getHeight());
    writer.writeString(1, getText());
    writer.writeAngle(50, getFontStyle(), 0.0);
    writer.writeDoubleIfChanged(41, getRotation(), 1.0);
    writer.writeAngle(51, getBackground(), 0.0);
    if (!style.isStandard()) {
      writer.writeString(7, getTextStyle().getName());
    }
    writer.writeFlagsIfChanged(71, getDirections(), TextDirection.allDirections);
    writer.writeIntIfChanged(72, getHorizontalAlignment().ordinal(), 0);
    writer.writeIntIfChanged(74, getVerticalAlignment().ordinal(), 0);
    Point3 pos = getPosition();
    // Group 11 is written only for alignments other than left/baseline; for example, left with
    // baseline and a set position writes no 11.
    if (pos != null && (
            getHorizontalAlignment() != TextHorizontalAlignment.Left ||
            getVerticalAlignment() != TextVerticalAlignment.Baseline)) {
      writer.writePoint(11, pos);
    }
    writeUpwardDir(writer);

    if (version.isR13OrLater()) {
      writeOptionalString(writer, getClassName());
    }

    // Subclasses may add their own groups to this block; AttributeDefinition adds its prompt.
    writeReadVersion(writer);

    writer.writeString(2, tag);
    writer.writeInt(70, flags.getMask().value());
    writer.writeShortIfChanged(73, fieldLength, 0);
    writer.writeIntIfChanged(74, vAdjust.ordinal(), 0);

    // The MTEXT flag needs V2007 or later. The text mode, the adjust point and the inline embedded
    // MTEXT need V2018_2023 or later.
    if (version.isAtLeast(DocumentVersion.V2007)) {
      writer.writeBooleanIfChanged(280, mTextFlag, false);
      if (version.isAtLeast(DocumentVersion.V2018_2023)) {
        // Returns MultiLine whenever the embeddedText field is set, and SingleLine otherwise.
        writer.writeInt(71, getTextMode().getBits());
        writer.writeInt(72, 0);
        if (adjustPoint != null) {
          writer.writePoint(11, adjustPoint);
        }
        if (embeddedText != null) {
          embeddedText.writeTo(writer);
        }
      }
    }

    writeData(writer);
  }

  public TextLineType getTextMode() {
    return embeddedText == null ? TextLineType.SingleLine : TextLineType.MultiLine;
  }

  public MTextEntity ensureEmbeddedText() {
    // The embedded text is only allowed for drawings at V2018_2023 or later; older ones throw
    // UnexpectedGroupException.
    if (!getDxfVersion().isAtLeast(DocumentVersion.V2018_2023)) {
      throw new UnexpectedGroupException("Version too old to support embedded MTEXTs!");
    }
    // Created at most once; the new MTEXT is seeded from this entity's height, text, properties,
    // insertion point and getFontStyle() value.
    if (embeddedText == null) {
      embeddedText = new MTextEntity(style);
      embeddedText.setNominalHeight(getHeight());
      embeddedText.setText(getText());
      embeddedText.copyPropertiesFrom(this);
      embeddedText.setInsertionPoint(getInsertPoint());
      embeddedText.setRotation(getFontStyle());
    }
    return embeddedText;
  }

  protected void writeReadVersion(TrackingWriter writer) {
    // The version checked is the drawing's, not the writer's, and the value written is always 0.
    if (getDrawing().getVersion().isAtLeast(DocumentVersion.V2010)) {
      writer.writeInt(280, 0);
    }
  }

  @Override
  public TextRuns createFont(FontListener listener) {
    // An attribute owned by another one renders only its own runs and does not use any embedded
    // MTEXT.
    if (hasOwner()) {
      return TextRuns.of(this);
    }
    MTextEntity embeddedText = getEmbeddedText();
    return embeddedText != null ? embeddedText.createFont(listener) : super.createFont(listener);
  }

  @Override
  public CopyTarget<?> beginReading(ParseContext context) {
    // The first nested object read creates the embedded MTEXT and clears its text, so later groups
    // go to it. If it already exists, handling passes to the base class.
    if (embeddedText == null) {
      embeddedText = ensureEmbeddedText();
      embeddedText.setText("");
      return embeddedText;
    }
    return super.beginReading(context);
  }

  /**
   * When the field is not set, the result is rebuilt on every call and is not stored. It returns
   * null if there is no ACAD_MLATT entry or a DocumentException occurs.
   */
  public MTextEntity getEmbeddedText() {
    if (embeddedText != null) {
      return embeddedText;
    }
    Dictionary xDictionary = getExtensionDictionary();
    if (xDictionary != null) {
      Camera camera = xDictionary.getEntryObject("ACAD_MLATT", Camera.class);
      if (camera != null) {
        Drawing drawing = getDrawing();
        MTextEntity result = new MTextEntity(drawing);
        ParseContext context = new ParseContext(drawing);
        // feed this attribute's own text data into the MTEXT, then the tags following "Embedded Object"
        DataWriter writer = new SubclassMarkerFilter(context, result, "AcDbText");
        TrackingWriter out = new TrackingWriter(writer, false);
        try {
          // This does not recurse, because writeTo only writes the embedded text when the field is
          // set, and here it is null. The filter passes the output into result until a group 100
          // with the value "AcDbText" appears.
          writeTo(out);
          result.readString((short) 100, "AcDbMText", context);
          boolean skipping = true;
          // Tags are ignored up to and including the group 1 "Embedded Object" tag; every tag
          // after it is dispatched to the MTEXT.
          for (Tag tag : camera.getTags()) {
            if (skipping) {
              if (tag.getGroupCode() == 1 && "Embedded Object".equals(tag.getValue())) {
                skipping = false;
              }
            } else {
              tag.dispatch(context, result);
            }
          }
          result.validate(context);
          return result;
        } catch (DocumentException e) {
          Debug.debug(e);
        }
      }
    }
    return null;
  }

  public boolean hasEmbeddedObject() {
    Dictionary xDictionary = getExtensionDictionary();
    return xDictionary != null && xDictionary.getEntryObject("ACAD_MLATT", Camera.class) != null;
  }

  public Camera getMLattData() {
    Dictionary xDictionary = getExtensionDictionary();
    return xDictionary != null ? xDictionary.getEntryObject("ACAD_MLATT", Camera.class) : null;
  }

  @Override
  public void collectProperties(Consumer<Property> properties) {
    super.collectProperties(properties);
    properties.accept(PropertyFactory.createCoded("infATTRIBtag", tag, 2));
    // A zero mask shows the "no flags" message. Otherwise the names of the flags that are set are
    // joined with " / ", so Invisible plus Fixed gives the invisible text, " / ", then the fixed
    // text.
    if (flags.getMask().value() == 0) {
      properties.accept(PropertyFactory.createCoded("infATTRIBflags", Messages.getString("valNoFlags"), 70));
    } else {
      StringBuilder sb = new StringBuilder();
      if (flags.contains(AttributeFlags.Invisible)) {
        sb.append(Messages.getString("valATT_INVISIBLE"));
      }
      if (flags.contains(AttributeFlags.Fixed)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(Messages.getString("valATT_FIXED"));
      }
      if (flags.contains(AttributeFlags.Check)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(Messages.getString("valATT_CHECK"));
      }
      if (flags.contains(AttributeFlags.Predefined)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(Messages.getString("valATT_PREDEFINED"));
      }
      properties.accept(PropertyFactory.createCoded("infATTRIBflags", sb.toString(), 70));
    }
    properties.accept(PropertyFactory.createCoded("infATTRIBfieldLength", fieldLength, 73));
  }

  @Override
  protected short getVAdjustCode() {
    return 74;
  }

  public boolean hasOwner() {
    return owner != null;
  }

  private void setOwner(AttributeText<?> owner) {
    this.owner = owner;
  }

  void linkSubEntities() {
    Camera attributeData = getMLattData();
    if (attributeData == null) {
      return;
    }
    List<Tag> tags = attributeData.getTags();
    // At least three tags are needed to reach index 2.
    if (tags.size() <= 2) return;
    // tag 2 holds the number of following handles to linked attributes
    Tag tag2 = tags.get(2);
    if (tag2.getGroupCode() != 70) return;
    int redrawCount = ((Number) tag2.getNonNullValue()).intValue();
    // The count must be positive and the list must hold that many tags after index 2. For example,
    // with a count of 2, the list needs at least 5 tags and tags 3 and 4 are used.
    if (redrawCount <= 0 || tags.size() < 3 + redrawCount) return;

    for (Tag tag : tags.subList(3, 3 + redrawCount)) {
      // The scan stops at the first tag that is not a 340. Tags that are not handles, null
      // handles, and handles that do not resolve to an AttributeText are skipped.
      if (tag.getGroupCode() != 340) return;
      if (tag.getType() == Tag.HANDLE) {
        Handle h = (Handle) tag.getValue();
        if (h == null) continue;
        AttributeText entity = h.getObject(AttributeText.class);
        if (entity != null) {
          // The owner is set on the referenced attribute, not on this one.
          entity.setOwner(this);
        }
      }
    }
  }

  @Override
  public String getClassName() {
    return "AcDbText";
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.TEXT;
  }

  @Override
  public String getDxfName() {
    return "TEXT";
  }

  @Override
  public String toString() {
    return String.format("%s: %s=%s", super.toString(), getTag(), getText());
  }

  public ContextMap<Scale,MTextAttributeObjectContextDataClass> getContextMap() {
    return getScaleContexts(MTextAttributeObjectContextDataClass.class);
  }

  @Override
  public Countable<ScaledValue<T, FontHolder>> getEntityList() {
    // Only annotative entities have per-scale views; all others return null.
    if (!isAnnotative()) {
      return null;
    }
    @SuppressWarnings("unchecked")
    final T self = (T) this;

    Scale cs = getCurrentScale();
    // With no current scale, two views are returned only when the entity is dirty and its layer
    // has a link: one for the layer, and one that also carries the link owner and an insertion
    // point. These use the embedded MTEXT when it exists. In every other case the result is null.
    if (cs == null) {
      if (isDirty()) {
        DbRecord.LayerLink layer = getLayer().getLayerLink();
        if (layer != null) {
          MTextEntity embeddedText = getEmbeddedText();
          if (embeddedText != null) {
            return Countable.of(
                    new ScaledValue<T, FontHolder>(self, layer.getLayer(), embeddedText),
                    new ScaledValue<T, FontHolder>(self, layer.getLayer(), layer.getOwner(), layer.getOwner(), embeddedText.getInsertionPoint(), embeddedText));
          }
          return Countable.of(
              new ScaledValue<T, FontHolder>(self, layer.getLayer(), this),
              new ScaledValue<T, FontHolder>(self, layer.getLayer(), layer.getOwner(), layer.getOwner(), getInsertPoint(), this));
        }
      }
      return null;
    }

    final MTextEntity embeddedText = getEmbeddedText();
    ContextMap<Scale, MTextAttributeObjectContextDataClass> contextMap = getContextMap();
    List<ScaledValue<T, FontHolder>> result;
    // An always-visible entity gets an extra first view for the current scale, which is why the
    // capacity is one larger. The assert requires the context map to hold an entry for that scale.
    if (isAlwaysVisible()) {
      result = new ArrayList<>(contextMap.size() + 1);
      MTextAttributeObjectContextDataClass data = contextMap.get(cs);
      assert data != null;
      ColumnContextData columnContextData = ((ColumnContextData) ((ContextHolder) data.getContext()).getDelegate());
      ContextHolder columnData = columnContextData.getColumns();
      // The column-aware MTEXT wrapper is used only when both an embedded text and column data
      // exist; otherwise a TextView over this entity is used.
      if (embeddedText != null && columnData != null) {
        result.add(new ScaledValue<T, FontHolder>(self, new MTextEntity.ColumnWrapper(embeddedText, (MTextContextData) columnData.getDelegate())));
      } else {
        result.add(new ScaledValue<T, FontHolder>(self, new TextView(this, columnContextData)));
      }
    } else {
      result = new ArrayList<>(contextMap.size());
    }
    // One view is added for each context map entry, in the map's entry order, each carrying the
    // current scale and that view's insertion point.
    Lists.fillFromCollection(result, contextMap.entries(), new Function<ContextMap.Entry<Scale, MTextAttributeObjectContextDataClass>, ScaledValue<T, FontHolder>>() {
      @Override
      public ScaledValue<T, FontHolder> apply(ContextMap.Entry<Scale, MTextAttributeObjectContextDataClass> input) {
        ColumnContextData columnContextData = ((ColumnContextData) ((ContextHolder) input.getValue().getContext()).getDelegate());
        if (embeddedText != null) {
          ContextHolder columnData = columnContextData.getColumns();
          if (columnData != null) {
            MTextEntity.ColumnWrapper columnWrapper = new MTextEntity.ColumnWrapper(embeddedText, (MTextContextData) columnData.getDelegate());
            return new ScaledValue<T, FontHolder>(self, input.getKey(), cs, columnWrapper.getInsertionPoint(), columnWrapper);
          }
        }
        TextView textView = new TextView(AttributeText.this, columnContextData);
        return new ScaledValue<T, FontHolder>(self, input.getKey(), cs, textView.getInsertPoint(), textView);
      }
    });
    return Countable.fromCollection(result);
  }

  /**
   * A {@link DataWriter} that passes values on to the {@link #entity} until the
   * {@link #subclassMarker subclass marker} string appears, and skips everything from there on.
   */
  private static class SubclassMarkerFilter implements DataWriter {
    private final ParseContext context;
    private final Entity<?> entity;
    private final String subclassMarker;
    private boolean skipping = false;

    private SubclassMarkerFilter(ParseContext context, Entity<?> entity, String subclassMarker) {
      this.context = context;
      this.entity = entity;
      this.subclassMarker = subclassMarker;
    }

    @Override
    public DocumentVersion getVersion() {
      return entity.getDxfVersion();
    }

    @Override
    public void writeShort(int groupCode, int value) {
      if (!skipping) {
        entity.readShort((short) groupCode, (short) value, context);
      }
    }

    @Override
    public void writeInt(int groupCode, int value) {
      if (!skipping) {
        entity.readInt((short) groupCode, value, context);
      }
    }

    @Override
    public void writeLong(int groupCode, long value) {
      if (!skipping) {
        entity.readLong((short) groupCode, value, context);
      }
    }

    @Override
    public void writeCode(int groupCode, int value) {
      if (!skipping) {
        entity.readInt((short) groupCode, value, context);
      }
    }

    @Override
    public void writeFlag(int groupCode, int value) {
      if (!skipping) {
        entity.readInt((short) groupCode, value, context);
      }
    }

    @Override
    public void writeLongValue(int groupCode, long value) {
      if (!skipping) {
        entity.readLong((short) groupCode, value, context);
      }
    }

    @Override
    public void writeDouble(int groupCode, double value) {
      if (!skipping) {
        entity.readDouble((short) groupCode, value, context);
      }
    }

    @Override
    public void writeString(int groupCode, String value) {
      if (skipping) {
        return;
      }
      if (groupCode == 100 && subclassMarker.equals(value)) {
        skipping = true;
      } else {
        // A null string is passed on as an empty string.
        entity.readString((short) groupCode, value == null ? "" : value, context);
      }
    }

    @Override
    public void writeBytes(int groupCode, byte[] bytes) {
      if (!skipping) {
        entity.readBytes((short) groupCode, bytes, context);
      }
    }

    @Override
    public void writeBoolean(int groupCode, boolean value) {
      // A boolean arrives as short 1 or 0.
      writeShort(groupCode, value ? 1 : 0);
    }
  }
}
