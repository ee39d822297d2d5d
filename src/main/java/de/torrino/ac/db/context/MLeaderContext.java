/*
 * Holds the per-annotation-scale context data of a multileader: overall scale, content base point,
 * text height, arrowhead size, landing gap, attachment settings, an alignment plane, optional text
 * or block content, and a list of leader groups that each hold leader lines. Data arrives either
 * from an ObjectReader in a fixed field order (load and the reader constructors) or as tagged
 * group-code values through the ReaderHandler methods. There, a ParseContext entry routes values
 * to the active content node, and ReaderStacks push and pop nested LeaderGroup and LeaderLine
 * readers between brace-like string markers. writeTo emits the data back as group codes, with
 * newer fields guarded by document-version checks. The copy constructors rebuild everything for
 * another DatabaseSession and re-resolve style, block and arrowhead handles through copyReference.
 */
package de.torrino.ac.db.context;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingNotSetException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ArrowHead;
import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.ShapeOverlay;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;
import de.torrino.ac.db.BlockRef;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.LineSpacing;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MatrixBuilder;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.TextRuns;
import de.torrino.ac.database.MTextLike;
import de.torrino.ac.database.TextUtils;
import de.torrino.ac.fonts.FontListener;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.DoubleList;
import unnamed.DoubleUtil;
import unnamed.Vector3D;
import unnamed.Lists;
import unnamed.Matrix4;
import unnamed.ObjectReader;
import unnamed.ComposableFunction;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.PreparationListener;
import unnamed.ReaderHandler;
import unnamed.ReaderNode;
import unnamed.ReaderStacks;
import unnamed.RecordListener;
import unnamed.Ref;
import unnamed.Angle;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.Transform;

public class MLeaderContext implements ContextHolder.AnnotScaleAware<MLeaderContext>, ReaderHandler
{
  static {
    Messages.registerBundle("de.torrino.ac.db.context.AcContextResourceBundle");
  }

  /**
   * Content that both reports properties and accepts group-code values; the enclosing context
   * stores the active one in the ParseContext so that value reads are forwarded to it.
   */
  public interface ContentNode extends PropertyCollector, ReaderNode {

  }

  /**
   * Start and end markers written by writeGroupCode around each leader group and leader line; the
   * string readers look for the same texts under codes 302 and 304 to push a nested reader.
   */
  private static final Tag LEADER_START = new StringValue((short) 302, "LEADER{");
  private static final Tag LEADER_END = new StringValue((short) 303, "}");
  private static final Tag LEADER_LINE_START = new StringValue((short) 304, "LEADER_LINE{");
  private static final Tag LEADER_LINE_END = new StringValue((short) 305, "}");

  /**
   * Obtained from drawing.getListeners() and shared with every TextContent of this context;
   * TextContent.getDrawing throws DrawingNotSetException when it yields null.
   */
  private final Ref<Drawing> contextRef;
  /**
   * Group code 40; only the Drawing constructor sets the starting value of 1, while the reader
   * constructor takes it from the stream.
   */
  private double overallScale;
  private Point3 contentBasePoint = Point3.ORIGIN;
  private double textHeight;
  private double arrowHeadSize;
  private double landingGap;
  /**
   * These declared defaults are also the fallbacks that load passes to fromIndex, so an unknown
   * code read into a fresh object keeps them.
   */
  private Leader.TextAttachment leftAttachmentType = Leader.TextAttachment.TopOfTopLine;
  private Leader.TextAttachment rightAttachmentType = Leader.TextAttachment.TopOfTopLine;
  private Leader.TextAlignment textAdjustmentType = Leader.TextAlignment.Left;
  private Leader.TextContentMode contentAttachmentType = Leader.TextContentMode.ContentExtents;
  /**
   * Null means the multileader has no text content; writeTo then writes false under code 290
   * instead of the content values.
   */
  private TextContent textContent;
  /**
   * Null means no block content; writeTo writes false under code 296 in that case.
   */
  private BlockContent blockContent;
  private Point3 planeOrigin = Point3.ORIGIN;
  private Vector3D planeXDirection = Vector3D.X_AXIS;
  private Vector3D planeYDirection = Vector3D.Y_AXIS;
  private boolean planeNormalReversed = false;
  /**
   * The top and bottom attachments are read only when the stream has extended data and written
   * only for versions at least WITH_ATTACHMENT_DIRECTION, so older data keeps these defaults.
   */
  private Leader.TextAttachment bottomTextAttachment = Leader.TextAttachment.CenterOfTextUnderlineAll;
  private Leader.TextAttachment topTextAttachment = Leader.TextAttachment.CenterOfTextUnderlineAll;
  /**
   * A LinkedList when built empty, an ArrayList after load and a mapped list after a copy;
   * getLeaderGroups hands out this list itself, so callers share it.
   */
  private List<LeaderGroup> leaderGroups;

  public MLeaderContext(Drawing drawing) {
    contextRef = drawing.getListeners();
    overallScale = 1;
    // The list must exist before group-code parsing, because readString appends each new
    // LeaderGroup to it when a LEADER{ marker arrives.
    leaderGroups = new LinkedList<>();
  }

  /**
   * Fields not covered by load keep their declared initializers; overallScale gets its value only
   * from the stream here.
   */
  public MLeaderContext(Drawing drawing, ObjectReader reader) {
    contextRef = drawing.getListeners();
    load(reader);
  }

  /**
   * Points and vectors are duplicated with copy(), enum values are shared, and the text, block and
   * leader-group content is rebuilt against the new session so their handles resolve in the target
   * drawing.
   */
  MLeaderContext(MLeaderContext original, DatabaseSession newSession) {
    contextRef = newSession.getDrawing().getListeners();
    overallScale = original.overallScale;
    contentBasePoint = original.contentBasePoint.copy();
    textHeight = original.textHeight;
    arrowHeadSize = original.arrowHeadSize;
    landingGap = original.landingGap;
    leftAttachmentType = original.leftAttachmentType;
    rightAttachmentType = original.rightAttachmentType;
    textAdjustmentType = original.textAdjustmentType;
    contentAttachmentType = original.contentAttachmentType;
    textContent = original.textContent != null ? new TextContent(original.textContent, newSession) : null;
    blockContent = original.blockContent != null ? new BlockContent(original.blockContent, newSession) : null;
    planeOrigin = original.planeOrigin.copy();
    planeXDirection = original.planeXDirection.copy();
    planeYDirection = original.planeYDirection.copy();
    planeNormalReversed = original.planeNormalReversed;
    bottomTextAttachment = original.bottomTextAttachment;
    topTextAttachment = original.topTextAttachment;
    // Each group is copied through its own session-aware constructor, which in turn copies its
    // leader lines and their style references.
    leaderGroups = Lists.map(original.leaderGroups, g -> new LeaderGroup(g, newSession));
  }

  @Override
  public void writeProperties(CopyTarget.CopyVisitor visitor) {
    if (blockContent != null) {
      blockContent.accept(visitor);
    }
    if (textContent != null) {
      textContent.accept(visitor);
    }
    leaderGroups.forEach(g -> g.accept(visitor));
  }

  /**
   * The read order is the binary layout: the leader groups first, then the scalars, four short
   * enum codes, presence flags for text and block content, the plane, and, with extended data, the
   * top and bottom attachments.
   */
  public void load(ObjectReader reader) {
    int leaderCount = reader.readInt();
    // Replaces any existing list, so calling load on an object discards previously held groups.
    this.leaderGroups = new ArrayList<>(leaderCount);
    for (int i = 0; i < leaderCount; i += 1) {
      leaderGroups.add(new LeaderGroup(reader));
    }
    this.overallScale = reader.readDouble();
    this.contentBasePoint = reader.readPoint();
    this.textHeight = reader.readDouble();
    this.arrowHeadSize = reader.readDouble();
    this.landingGap = reader.readDouble();

    {
      int code = reader.readShort();
      // The current value is the fallback, so an unrecognized code leaves the field as it was (the
      // declared default on a fresh object).
      this.leftAttachmentType = Leader.TextAttachment.fromIndex(code, leftAttachmentType);
    }
    {
      int code = reader.readShort();
      this.rightAttachmentType = Leader.TextAttachment.fromIndex(code, rightAttachmentType);
    }
    {
      int code = reader.readShort();
      this.textAdjustmentType = Leader.TextAlignment.fromIndex(code, textAdjustmentType);
    }
    {
      int code = reader.readShort();
      this.contentAttachmentType = Leader.TextContentMode.fromIndex(code, contentAttachmentType);
    }
    // Each content is preceded by a presence flag; when the flag is false the field is left
    // untouched and stays null on a fresh object.
    if (reader.readBoolean()) {
      this.textContent = new TextContent(reader);
    }
    if (reader.readBoolean()) {
      this.blockContent = new BlockContent(reader);
    }
    this.planeOrigin = reader.readPoint();
    this.planeXDirection = reader.readVector();
    this.planeYDirection = reader.readVector();
    this.planeNormalReversed = reader.readBoolean();
    // Here top is read before bottom, while writeTo emits bottom (272) before top (273).
    if (reader.hasExtendedData()) {
      {
        int code = reader.readShort();
        this.topTextAttachment = Leader.TextAttachment.fromIndex(code, topTextAttachment);
      }
      {
        int code = reader.readShort();
        this.bottomTextAttachment = Leader.TextAttachment.fromIndex(code, bottomTextAttachment);
      }
    }
  }

  @Override
  public void readChild(ParseContext context, ReaderHandler childReader) {
  }

  @Override
  public boolean readDouble(short groupCode, double data, ParseContext context) {
    ReaderNode hd = getContentHandler(context);
    if (hd != null) {
      if (groupCode != 110) {
        return hd.readDouble(groupCode, data, context);
      }
      setContentHandler(context, null);
      // continue reading OTHER 110 values...
    }
    switch (groupCode) {
      // Each of the three codes replaces one coordinate of contentBasePoint, the one that the
      // group code selects; the point is replaced by the returned value.
      case 10:
      case 20:
      case 30:
        // Базова точка на съдържанието
        contentBasePoint = AxisScaling.withCoordinate(contentBasePoint, groupCode, data);
        return true;
      case 40:
        // Общ коефициент на мащабиране:
        overallScale = data;
        return true;
      case 41:
        // Височина на текста:
        textHeight = data;
        return true;
      case 110:
      case 120:
      case 130:
        // Координати на плоскостта за подравняване:
        planeOrigin = AxisScaling.withCoordinate(planeOrigin, groupCode, data);
        return true;
      case 111:
      case 121:
      case 131:
        planeXDirection = AxisScaling.withCoordinate(planeXDirection, groupCode, data);
        return true;
      case 112:
      case 122:
      case 132:
        planeYDirection = AxisScaling.withCoordinate(planeYDirection, groupCode, data);
        return true;
      case 140:
        // Големина на стрелка:
        arrowHeadSize = data;
        return true;
      case 145:
        // Разстояние до площадката (landing gap):
        landingGap = data;
        return true;
    }
    // Unhandled codes return false so that the caller can treat the value as not consumed.
    return false;
  }

  /**
   * The key "LACD.content" is shared by all reader methods of this context, so only one content
   * node can be active at a time; removing it sends later values back to the context itself.
   */
  private static void setContentHandler(ParseContext context, ReaderNode hd) {
    if (hd == null) {
      context.remove("LACD.content");
    } else {
      context.put("LACD.content", hd);
    }
  }

  /**
   * Whatever is stored under the key must be a ReaderNode, or the cast fails.
   */
  private static ReaderNode getContentHandler(ParseContext context) {
    return (ReaderNode) context.get("LACD.content");
  }

  @Override
  public boolean readShort(short groupCode, short data, ParseContext context) {
    switch (groupCode) {
      case 290:
        // Задаващо да съдържа MText:
        if (data != 0) {
          textContent = new TextContent();
          setContentHandler(context, textContent);
        } else {
          setContentHandler(context, null);
        }
        return true;
      case 296:
        // Задаващо да съдържа Block:
        if (data != 0) {
          // The cast picks the BlockTableRecord overload over the ObjectReader one; the record
          // stays null until a 341 handle in the content resolves.
          blockContent = new BlockContent((BlockTableRecord) null);
          setContentHandler(context, blockContent);
        } else {
          setContentHandler(context, null);
        }
        return true;
    }
    // The codes below are taken by the context only while no content node is active; otherwise the
    // content node decides about them.
    ReaderNode hd = getContentHandler(context);
    if (hd != null) {
      return hd.readShort(groupCode, data, context);
    }

    switch (groupCode) {
      case 174:
        // Вид присъединяване на водачи отляво:
        leftAttachmentType = Leader.TextAttachment.fromIndex(data, Leader.TextAttachment.TopOfTopLine);
        return true;
      case 175:
        // Вид присъединяване на водачи отдясно:
        rightAttachmentType = Leader.TextAttachment.fromIndex(data, Leader.TextAttachment.TopOfTopLine);
        return true;
      case 176:
        // Подравняване на текст:
        textAdjustmentType = Leader.TextAlignment.fromIndex(data, Leader.TextAlignment.Left);
        return true;
      case 177:
        // Режим на присъединяване на текст:
        contentAttachmentType = Leader.TextContentMode.fromIndex(data, Leader.TextContentMode.ContentExtents);
        return true;
      case 272:
        // Text Attachment, bottom
        bottomTextAttachment = Leader.TextAttachment.fromIndex(data, Leader.TextAttachment.CenterOfTextUnderlineAll);
        return true;
      case 273:
        // Text Attachment, top
        topTextAttachment = Leader.TextAttachment.fromIndex(data, Leader.TextAttachment.CenterOfTextUnderlineAll);
        return true;
      case 297:
        // Нормалата на плоскостта е обърната (да/не):
        planeNormalReversed = data != 0;
        return true;
    }
    return false;
  }

  @Override
  public boolean readString(short groupCode, String s, ParseContext context) {
    {
      ReaderNode hd = getContentHandler(context);
      if (hd != null) {
        return hd.readString(groupCode, s, context);
      }
    }
    switch (groupCode) {
      case 302:
        // The marker is compared trimmed and case-insensitively. The group is added to the list
        // before it is pushed, so it is kept even if its closing marker never arrives, and the
        // following values go to the pushed group.
        if ("LEADER{".equalsIgnoreCase(s.trim())) {
          LeaderGroup group = new LeaderGroup();
          leaderGroups.add(group);
          ReaderStacks.pushReader(context, group);
          return true;
        }
        break;
      case 301:
        // A closing brace under code 301 pops the top reader off the stack in the ParseContext.
        if ("}".equals(s.trim())) {
          ReaderStacks.popReader(context);
          return true;
        }
        break;
    }
    return false;
  }

  @Override
  public boolean readInt(short groupCode, int data, ParseContext context) {
    ReaderNode hd = getContentHandler(context);
    if (hd != null) {
      return hd.readInt(groupCode, data, context);
    }
    return false;
  }

  @Override
  public boolean readLong(short groupCode, long data, ParseContext context) {
    ReaderNode hd = getContentHandler(context);
    if (hd != null) {
      return hd.readLong(groupCode, data, context);
    }
    return false;
  }

  @Override
  public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
    ReaderNode hd = getContentHandler(context);
    if (hd != null) {
      return hd.readBytes(groupCode, data, context);
    }
    return false;
  }

  @Override
  public boolean readObject(ParseContext context) {
    return true;
  }

  @Override
  public void collectChildren(PreparationListener dwgReader) {
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    writer.write(40, overallScale);
    writer.write(10, contentBasePoint);
    writer.write(41, textHeight);
    writer.write(140, arrowHeadSize);
    writer.write(145, landingGap);
    // Enums are written by ordinal here but read through fromIndex, so ordinals and codes must stay
    // aligned for a round trip.
    writer.write(174, leftAttachmentType.ordinal());
    writer.write(175, rightAttachmentType.ordinal());
    writer.write(176, textAdjustmentType.ordinal());
    writer.write(177, contentAttachmentType.ordinal());
    if (textContent != null) {
      // The true flag precedes the content values, matching readShort, where 290 = 1 makes the
      // following values go to a new TextContent.
      writer.write(290, true);
      textContent.writeTo(writer);
    } else {
      writer.write(290, false);
    }
    if (blockContent != null) {
      writer.write(296, true);
      blockContent.writeTo(writer);
    } else {
      writer.write(296, false);
    }
    // The plane follows the content, and on input code 110 is what ends the active content in
    // readDouble, so read-back leaves the content section at this value.
    writer.write(110, planeOrigin);
    writer.write(111, planeXDirection);
    writer.write(112, planeYDirection);
    writer.write(297, planeNormalReversed);
    for (LeaderGroup g : leaderGroups) {
      g.writeTo(writer);
    }
    // Versions older than WITH_ATTACHMENT_DIRECTION get neither value, and a reader then keeps the
    // CenterOfTextUnderlineAll defaults.
    if (writer.getVersion().isAtLeast(DocumentVersion.WITH_ATTACHMENT_DIRECTION)) {
      writer.write(272, bottomTextAttachment.ordinal());
      writer.write(273, topTextAttachment.ordinal());
    }
  }

  @Override
  public void collectProperties(Consumer<Property> visitor) {
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:overallScale", overallScale, new int[]{40}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:contentBasePoint", contentBasePoint, new int[]{10, 20, 30}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:textHeight", textHeight, new int[]{41}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:arrowHeadSize", arrowHeadSize, new int[]{140}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:landingGap", landingGap, new int[]{145}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:leftAttachmentType", leftAttachmentType, new int[]{174}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:rightAttachmentType", rightAttachmentType, new int[]{175}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:textAdjustmentType", textAdjustmentType, new int[]{176}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:contentAttachmentType", contentAttachmentType, new int[]{177}));
    if (textContent != null) {
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:textContent", textContent, textContent));
    }
    if (blockContent != null) {
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:blockContent", blockContent, blockContent));
    }
    visitor.accept(
        PropertyFactory.create("ContextData:MLeaderAnnot:planeOrigin", planeOrigin, new int[]{110, 120, 130}));
    visitor.accept(
        PropertyFactory.create("ContextData:MLeaderAnnot:planeXDirection", planeXDirection, new int[]{111, 121, 131}));
    visitor.accept(
        PropertyFactory.create("ContextData:MLeaderAnnot:planeYDirection", planeYDirection, new int[]{112, 122, 132}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:planeNormalReversed", planeNormalReversed, 297));
    for (LeaderGroup g : leaderGroups) {
    }
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:bottomTextAttachment", bottomTextAttachment, new int[]{272}));
    visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:topTextAttachment", topTextAttachment, new int[]{273}));
  }

  @Override
  public MLeaderContext copyFor(DatabaseSession session) {
    return new MLeaderContext(this, session);
  }

  public double getOverallScale() {
    return overallScale;
  }

  public double getTextHeight() {
    return textHeight;
  }

  public TextContent getTextContent() {
    return textContent;
  }

  public BlockContent getBlockContent() {
    return blockContent;
  }

  /**
   * Returns the live list; changes made through it change this context.
   */
  public List<LeaderGroup> getLeaderGroups() {
    return leaderGroups;
  }

  /**
   * Null when there is no text content; otherwise the text content lays itself out into TextRuns
   * using the given font listener.
   */
  public TextRuns createRenderer(FontListener fontSource) {
    if (textContent == null) {
      return null;
    }
    return textContent.createFont(fontSource);
  }

  /**
   * One leader group, read from the group codes between a LEADER{ marker (302) and the closing
   * brace (303) while it is on top of the reader stack. It holds a base point, a direction, pairs
   * of branch points, a stored count and scale, its leader lines and an attachment direction.
   */
  public static class LeaderGroup implements ReaderHandler {
    private boolean leaderFlag;
    private boolean attachFlag;
    private Point3 basePoint = Point3.ORIGIN;
    private Vector3D direction = Vector3D.DEFAULT_DIRECTION;
    private List<BranchPoint> branchPoints;

    /**
     * Taken from code 90 and written back unchanged; it is not derived from the size of leaders.
     */
    private int leaderCount;
    private double scale;

    private List<LeaderLine> leaders;
    private Leader.AttachmentDirection attachmentDirection;

    /**
     * Used during group-code parsing: both lists start empty, the flags false, the scale 0 and the
     * direction Horizontal until the matching codes arrive.
     */
    public LeaderGroup() {
      this.branchPoints = new LinkedList<>();
      this.leaders = new LinkedList<>();
      this.attachmentDirection = Leader.AttachmentDirection.Horizontal;
    }

    /**
     * Stream order is the two flags, base point, direction, branch-point count and pairs, leader
     * count, scale, line count and lines, then the attachment direction only with extended data.
     */
    public LeaderGroup(ObjectReader reader) {
      this.leaderFlag = reader.readBoolean();
      this.attachFlag = reader.readBoolean();
      this.basePoint = reader.readPoint();
      this.direction = reader.readVector();
      int count = reader.readInt();
      this.branchPoints = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1) {
        branchPoints.add(new BranchPoint(reader));
      }
      this.leaderCount = reader.readInt();
      this.scale = reader.readDouble();
      count = reader.readInt();
      this.leaders = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1) {
        leaders.add(new LeaderLine(reader));
      }
      if (reader.hasExtendedData()) {
        int code = reader.readShort();
        this.attachmentDirection = Leader.AttachmentDirection.fromIndex(code, Leader.AttachmentDirection.Horizontal);
      } else {
        this.attachmentDirection = Leader.AttachmentDirection.Horizontal;
      }
    }

    public LeaderGroup(LeaderGroup leaderGroup, DatabaseSession session) {
      leaderFlag = leaderGroup.leaderFlag;
      attachFlag = leaderGroup.attachFlag;
      basePoint = leaderGroup.basePoint.copy();
      direction = leaderGroup.direction.copy();
      leaderCount = leaderGroup.leaderCount;
      scale = leaderGroup.scale;
      branchPoints = Lists.map(leaderGroup.branchPoints, BranchPoint.COPIER);
      // Null entries stay null in the copy; the others are rebuilt against the new session.
      leaders = Lists.map(leaderGroup.leaders, l -> l != null ? new LeaderLine(l, session) : null);
      attachmentDirection = leaderGroup.attachmentDirection;
    }

    void accept(CopyTarget.CopyVisitor visitor) {
      // Forwards the visitor to each leader line so that their style references are visited.
      leaders.forEach(l -> l.accept(visitor));
    }

    /////
    // Leader Group reader
    /////

    @Override
    public void readChild(ParseContext context, ReaderHandler childReader) {
    }

    @Override
    public boolean readDouble(short groupCode, double data, ParseContext context) {
      BranchPoint branchPoint;
      switch (groupCode) {
        case 10, 20, 30:
          basePoint = AxisScaling.withCoordinate(basePoint, groupCode, data);
          return true;
        case 11, 21, 31:
          direction = AxisScaling.withCoordinate(direction, groupCode, data);
          return true;
        case 12:
          branchPoints.add(new BranchPoint());
        case 13, 22, 23, 32, 33:
          branchPoint = branchPoints.get(branchPoints.size() - 1);
          if (groupCode % 2 != 0) {
            branchPoint.second = AxisScaling.withCoordinate(branchPoint.second, groupCode, data);
          } else {
            branchPoint.first = AxisScaling.withCoordinate(branchPoint.first, groupCode, data);
          }
          return true;
        case 40:
          scale = data;
          return true;
      }
      return false;
    }

    @Override
    public boolean readShort(short groupCode, short data, ParseContext context) {
      switch (groupCode) {
        case 290:
          leaderFlag = data != 0;
          return true;
        case 291:
          attachFlag = data != 0;
          return true;
        case 271:
          attachmentDirection = Leader.AttachmentDirection.fromIndex(data, Leader.AttachmentDirection.Horizontal);
          return true;
      }
      return false;
    }

    @Override
    public boolean readInt(short groupCode, int data, ParseContext context) {
      switch (groupCode) {
        case 90:
          leaderCount = data;
          return true;
      }
      return false;
    }

    @Override
    public boolean readLong(short groupCode, long data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short groupCode, String string, ParseContext context) {
      switch (groupCode) {
        case 304:
          if ("LEADER_LINE{".equalsIgnoreCase(string.trim())) {
            LeaderLine line = new LeaderLine();
            leaders.add(line);
            ReaderStacks.pushReader(context, line);
            return true;
          }
          break;
        case 303:
          if ("}".equals(string.trim())) {
            ReaderStacks.popReader(context);
            return true;
          }
          break;
      }
      return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return false;
    }

    @Override
    public void collectChildren(PreparationListener dwgReader) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      writer.writeGroupCode(LEADER_START);
      writer.write(290, leaderFlag);
      writer.write(291, attachFlag);
      writer.write(10, basePoint);
      writer.write(11, direction);
      for (BranchPoint point : branchPoints) {
        writer.write(12, point.first);
        writer.write(13, point.second);
      }
      writer.writeInt(90, leaderCount);
      writer.write(40, scale);
      for (LeaderLine leader : leaders) {
        leader.writeTo(writer);
      }
      // The attachment direction exists only for versions at least WITH_ATTACHMENT_DIRECTION;
      // older output omits it and a reader keeps Horizontal.
      if (writer.getVersion().isAtLeast(DocumentVersion.WITH_ATTACHMENT_DIRECTION)) {
        writer.write(271, attachmentDirection.ordinal());
      }
      writer.writeGroupCode(LEADER_END);
    }

    public List<LeaderLine> getLeaders() {
      return leaders;
    }

    public boolean isLeaderFlag() {
      return leaderFlag;
    }

    public boolean isAttachFlag() {
      return attachFlag;
    }

    public Point3 getBasePoint() {
      return basePoint;
    }

    public Vector3D getDirection() {
      return direction;
    }

    public double getScale() {
      return scale;
    }
  }

  /**
   * One leader line: its points, optional branches and optional style overrides. The property
   * getters take the leader entity as a fallback and use the style's value only when the style
   * exists and its flags contain that property's flag.
   */
  public static class LeaderLine implements ReaderHandler {
    private final List<Point3> points;
    /**
     * Null until the first code 90 during parsing; writeTo and the copy constructor check for
     * null.
     */
    private List<LeaderBranch> branches;
    private int lineIndex;

    /**
     * Null means no overrides, so every getter returns the leader's own value.
     */
    private Style style;

    /**
     * Used during parsing; branches and style start null and are created on demand.
     */
    public LeaderLine() {
      this.points = new LinkedList<>();
    }

    /**
     * Points are copied as a list, branches through LeaderBranch.COPIER, and the style is rebuilt
     * so that its handles resolve in the new session.
     */
    LeaderLine(LeaderLine source, DatabaseSession newSession) {
      this.points = Lists.copy(source.points);
      if (source.branches != null) {
        this.branches = Lists.map(source.branches, LeaderBranch.COPIER);
      }
      this.lineIndex = source.lineIndex;
      if (source.style != null) {
        this.style = new Style(source.style, newSession);
      }
    }

    /**
     * After this constructor branches is never null, though it may be empty; the style exists only
     * when the stream has extended data.
     */
    public LeaderLine(ObjectReader reader) {
      int count = reader.readInt();
      this.points = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1) {
        this.points.add(reader.readPoint());
      }
      count = reader.readInt();
      this.branches = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1) {
        this.branches.add(new LeaderBranch(reader));
      }
      this.lineIndex = reader.readInt();
      if (reader.hasExtendedData()) {
        this.style = new Style(reader);
      }
    }

    void accept(CopyTarget.CopyVisitor visitor) {
      if (style != null) {
        style.accept(visitor);
      }
    }

    /**
     * Example: if the style's flags hold only Color, this returns the leader's own type while
     * getColor returns the style's color.
     */
    public Leader.LeaderLineType getLineType(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.Type)) {
        return style.lineTypeValue;
      }
      return leader.getLeaderType();
    }

    public AciColor getColor(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.Color)) {
        return style.color;
      }
      return leader.getLeaderColor();
    }

    public TextStyle getLineStyle(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.LineType)) {
        // With the LineType flag set but no line type resolved, the drawing's default line type is
        // used rather than the leader's.
        return style.lineType != null ? style.lineType : leader.getDrawing().getDefaultLineType();
      }
      return leader.getLeaderLineType();
    }

    public short getLineWeight(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.LineWeight)) {
        return style.lineWeight;
      }
      return leader.getLeaderLineWeight();
    }

    public double getArrowHeadSize(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.ArrowHeadSize)) {
        return style.arrowHeadSize;
      }
      return leader.getArrowHeadSize();
    }

    public Handle getArrowHeadBlock(Leader leader) {
      if (style != null && style.flags.contains(LeaderPropertyFlag.ArrowHeadBlock)) {
        return style.arrowHeadBlock;
      }
      return leader.getArrowHeadBlock();
    }

    public ArrowHead getArrowHead(Leader leader) {
      // The arrowhead comes from whichever block handle getArrowHeadBlock chose, the line's
      // override or the leader's.
      return ArrowHead.fromBlock(getArrowHeadBlock(leader));
    }

    /**
     * Get the style overrides of this line, creating them if necessary.
     * @return style overrides
     */
    public Style getStyle() {
      // A new Style starts with every flag set, so once any override value is parsed through
      // getStyle, all getters use the style's values until a code 93 narrows the flags.
      if (style == null) {
        style = new Style();
      }
      return style;
    }

    /////
    // LeaderLine reader
    /////

    @Override
    public void readChild(ParseContext context, ReaderHandler childReader) {
    }

    @Override
    public boolean readDouble(short groupCode, double data, ParseContext context) {
      switch (groupCode) {
        case 10 -> {
          points.add(new Point3Impl(data, 0, 0));
          return true;
        }
        // Branch-point codes need a branch opened by code 90, or UnexpectedGroupException is
        // thrown. Code 11 appends a new pair to the last branch. Codes ending in 1 (11, 21, 31)
        // fill the first point and codes ending in 2 (12, 22, 32) the second. The parity rule
        // differs from LeaderGroup, where 12 is the first point.
        case 11, 12, 21, 22, 31, 32 -> {
          int i = branches != null ? branches.size() : 0;
          if (i == 0) {
            throw new UnexpectedGroupException("Bad order of groups!");
          }
          LeaderBranch b = branches.get(i - 1);
          if (groupCode == 11) {
            b.points.add(new BranchPoint());
          }
          BranchPoint bp = b.points.get(b.points.size() - 1);
          if (groupCode % 10 == 1) {
            bp.first = AxisScaling.withCoordinate(bp.first, groupCode, data);
          } else {
            bp.second = AxisScaling.withCoordinate(bp.second, groupCode, data);
          }
          return true;
        }
        case 20, 30 -> {
          int i = points.size();
          if (i == 0) {
            throw new UnexpectedGroupException("Bad order of groups!");
          }
          // The point is replaced in the list, not changed in place, because withCoordinate's
          // result is stored.
          points.set(i - 1, AxisScaling.withCoordinate(points.get(i - 1), groupCode, data));
          return true;
        }
        case 40 -> {
          // Creating the style here sets all flags, so the override applies even before any 93
          // arrives.
          getStyle().arrowHeadSize = data;
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readShort(short groupCode, short data, ParseContext context) {
      switch (groupCode) {
        case 170 -> {
          // An unknown line-type code falls back to Straight.
          getStyle().lineTypeValue = Leader.LeaderLineType.fromIndex(data, Leader.LeaderLineType.Straight);
          return true;
        }
        case 171 -> {
          getStyle().lineWeight = data;
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readInt(short groupCode, int data, ParseContext context) {
      switch (groupCode) {
        case 90 -> {
          if (branches == null) {
            branches = new LinkedList<>();
          }
          branches.add(new LeaderBranch(data));
          return true;
        }
        case 91 -> {
          this.lineIndex = data;
          return true;
        }
        case 92 -> {
          // style color
          getStyle().color = AciColor.fromShortcutOr(data, AciColor.BY_BLOCK);
          return true;
        }
        case 93 -> {
          getStyle().flags = LeaderPropertyFlag.fromCode(data);
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readLong(short groupCode, long data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short groupCode, String string, ParseContext context) {
      switch (groupCode) {
        case 340 -> {
          Handle handle = context.lookup(Long.valueOf(Handle.parseHandle(string)));
          if (handle != null) {
            getStyle().lineType = handle.getObject(TextStyle.class);
          }
          return true;
        }
        case 341 -> {
          context.whenResolved(Long.valueOf(Handle.parseHandle(string)), cm -> {
            getStyle().arrowHeadBlock = cm;
          });
          return true;
        }
        case 305 -> {
          // Any 305 string is consumed, but only a closing brace pops this line off the reader
          // stack.
          if ("}".equals(string.trim())) {
            ReaderStacks.popReader(context);
          }
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return false;
    }

    @Override
    public void collectChildren(PreparationListener dwgReader) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      writer.writeGroupCode(LEADER_LINE_START);
      for (Point3 point : points) {
        writer.write(10, point);
      }
      if (branches != null) {
        for (LeaderBranch branch : branches) {
          writer.writeInt(90, branch.index);
          for (BranchPoint point : branch.points) {
            writer.write(11, point.first);
            writer.write(12, point.second);
          }
        }
      }
      writer.writeInt(91, lineIndex);
      // A line without a style has no overrides, so no override values are written for it.
      if (writer.getVersion().isAtLeast(DocumentVersion.WITH_LEADER_LINE_OVERRIDES)) {
        Style s = style;
        // With empty flags nothing is written, not even code 93.
        if (s != null && !s.flags.isEmpty()) {
          if (s.flags.contains(LeaderPropertyFlag.Type)) writer.write(170, s.lineTypeValue.ordinal());
          if (s.flags.contains(LeaderPropertyFlag.Color)) writer.writeInt(92, s.color.getEncodedValue());
          if (s.flags.contains(LeaderPropertyFlag.LineType)) writer.write(
            340, s.lineType);
          if (s.flags.contains(LeaderPropertyFlag.LineWeight)) writer.write(171, s.lineWeight);
          if (s.flags.contains(LeaderPropertyFlag.ArrowHeadSize)) writer.write(40, s.arrowHeadSize);
          if (s.flags.contains(LeaderPropertyFlag.ArrowHeadBlock)) writer.write(
            341, s.arrowHeadBlock);
          // Flags go last. On read-back, the first override value creates a style with every flag
          // set, and this later 93 then narrows the flags to those written here.
          writer.write(93, s.flags);
        }
      }
      writer.writeGroupCode(LEADER_LINE_END);
    }

    public List<Point3> getPoints() {
      return points;
    }

    public int getPointCount() {
      return points.size();
    }

    public boolean hasPoints() {
      return !points.isEmpty();
    }

    /**
     * Per-line overrides of the leader's appearance; each field counts only when flags contains
     * its flag.
     */
    public static class Style {
      private Leader.LeaderLineType lineTypeValue;
      private AciColor color = AciColor.BY_BLOCK;
      private TextStyle lineType;
      private short lineWeight;
      private double arrowHeadSize;
      private Handle arrowHeadBlock;

      /**
       * Replaced as a whole by fromCode on reading; the getters and writeTo test membership in it.
       */
      private Iterables<LeaderPropertyFlag> flags;

      /**
       * With every flag set, a fresh style overrides everything with its defaults: Straight,
       * BY_BLOCK color, no line type (so the drawing default applies), weight 0, size 0 and no
       * arrowhead block.
       */
      public Style() {
        this.lineTypeValue = Leader.LeaderLineType.Straight;
        this.flags = LeaderPropertyFlag.ALL;
      }

      /**
       * Handle fields are re-resolved through copyReference with SharedCreate and assigned when
       * the callback runs; the others are shared with the source.
       */
      public Style(Style src, DatabaseSession newSession) {
        lineTypeValue = src.lineTypeValue;
        color = src.color;
        if (src.lineType != null) {
          newSession.copyReference(src.lineType.getHandle(), DatabaseSession.CreateMode.SharedCreate, (srcCM, leaderCM) -> {
            lineType = leaderCM.getObject(TextStyle.class);
          });
        }
        lineWeight = src.lineWeight;
        arrowHeadSize = src.arrowHeadSize;
        if (src.arrowHeadBlock != null) {
          newSession.copyReference(src.arrowHeadBlock, DatabaseSession.CreateMode.SharedCreate, (srcCM, leaderCM) -> {
            arrowHeadBlock = leaderCM;
          });
        }
        flags = src.flags;
      }

      /**
       * Stream order is the line-type code, color, line-type handle, weight, arrowhead size,
       * arrowhead handle and flags; the two handles are assigned through callbacks when they
       * resolve.
       */
      Style(ObjectReader reader) {
        this.lineTypeValue = Leader.LeaderLineType.fromIndex(reader.readShort(), Leader.LeaderLineType.Straight);
        this.color = reader.readColor();
        reader.readHandle(cm -> {
          this.lineType = cm.getObject(TextStyle.class);
        });
        // The weight is stored as an int but narrowed to short, so only its low 16 bits are kept.
        this.lineWeight = (short) reader.readInt();
        this.arrowHeadSize = reader.readDouble();
        reader.readHandle(h -> {
          this.arrowHeadBlock = h;
        });
        this.flags = LeaderPropertyFlag.fromCode(reader.readInt());
      }

      void accept(CopyTarget.CopyVisitor visitor) {
        // Only the line-type reference is passed to the visitor.
        visitor.visit(lineType);
      }
    }

  }

  /**
   * A pair of points, used by LeaderGroup (codes 12 and 13) and by LeaderBranch (codes 11 and 12).
   */
  public static class BranchPoint {
    /**
     * Copies each pair with both points duplicated and keeps null entries null.
     */
    public static final ComposableFunction<BranchPoint, BranchPoint> COPIER = b -> b != null ? new BranchPoint(b) : null;

    private Point3 first;
    private Point3 second;

    BranchPoint() {
      this.first = Point3.ORIGIN;
      this.second = Point3.ORIGIN;
    }

    public BranchPoint(BranchPoint point) {
      first = point.first.copy();
      second = point.second.copy();
    }

    /**
     * Reads the first point, then the second.
     */
    BranchPoint(ObjectReader reader) {
      first = reader.readPoint();
      second = reader.readPoint();
    }
  }

  /**
   * One branch of a leader line: the index carried by code 90 and its list of point pairs.
   */
  public static class LeaderBranch {
    /**
     * Copies the index and duplicates every pair; null entries stay null.
     */
    public static final ComposableFunction<LeaderBranch, LeaderBranch> COPIER
        = c -> c == null ? null : new LeaderBranch(c);

    private int index;
    private final List<BranchPoint> points;

    LeaderBranch(int index) {
      this.index = index;
      this.points = new LinkedList<>();
    }

    LeaderBranch(LeaderBranch original) {
      index = original.index;
      points = Lists.map(original.points, BranchPoint.COPIER);
    }

    /**
     * Stream order is the index, the pair count and then that many pairs.
     */
    LeaderBranch(ObjectReader reader) {
      index = reader.readInt();
      int count = reader.readInt();
      this.points = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1)
        this.points.add(new BranchPoint(reader));
    }
  }

  /**
   * Text content of the multileader, laid out as multiline text through MTextLike and TextRuns. It
   * is an inner class because getDrawing and getTextHeight use the enclosing context's drawing
   * reference and text height.
   */
  public class TextContent implements ContentNode, MTextLike {

    private String text;
    private Vector3D normal;
    private TextStyleRecord textStyle;
    private Point3 location;
    private Vector3D direction;
    private Angle rotation;
    private double boundaryWidth;
    private double boundaryHeight;
    private LineSpacing.Kind lineSpacing;
    private AciColor textColor;
    private Leader.TextJustification justification;
    private MTextEntity.DrawingDirection flowDirection;
    private AciColor backgroundFillColor;
    private double backgroundScaleFactor;
    private int backgroundTransparency;
    private boolean backgroundFill;
    private boolean backgroundMaskFill;
    /**
     * Final, so readers change the column settings through the ColumnInfo setters instead of
     * replacing it.
     */
    private final MTextContextData.ColumnInfo columns;
    private boolean wordBreak;
    private double lineSpacingFactor;

    /**
     * Calls getDrawing for the standard text style, so the drawing reference must already yield a
     * drawing or DrawingNotSetException is thrown.
     */
    TextContent() {
      this.text = "";
      this.normal = Vector3D.Z_AXIS;
      this.textStyle = getDrawing().getStandardTextStyle();
      this.location = Point3.ORIGIN;
      this.direction = Vector3D.X_AXIS;
      this.rotation = Angle.ZERO;
      this.boundaryWidth = 0;
      this.boundaryHeight = 0;
      this.lineSpacingFactor = 1.0;
      this.lineSpacing = LineSpacing.Kind.AtLeast;
      this.textColor = AciColor.DEFAULT_COLOR;
      this.justification = Leader.TextJustification.Center;
      this.flowDirection = MTextEntity.DrawingDirection.ByStyle;
      this.backgroundFillColor = AciColor.DEFAULT_COLOR;
      this.backgroundScaleFactor = 1.0;
      this.backgroundTransparency = 0x1000000;
      this.backgroundFill = false;
      this.backgroundMaskFill = false;
      this.columns = new MTextContextData.ColumnInfo(MTextEntity.ColumnType.NoColumns);
      this.wordBreak = false;
    }

    /**
     * The style starts as the new drawing's standard style and is swapped for the resolved
     * reference when it is a TextStyleRecord; otherwise a warning is logged and the standard style
     * stays. Points and vectors are shared with the original, not copied.
     */
    TextContent(TextContent original, DatabaseSession newSession) {
      this.text = original.text;
      this.normal = original.normal;
      this.textStyle = newSession.getDrawing().getStandardTextStyle();
      newSession.copyReference(original.textStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (srcCM, leaderCM) -> {
        TextStyleRecord style = leaderCM.getObject(TextStyleRecord.class);
        if (style != null) {
          textStyle = style;
        } else {
          Debug.warn("Not a STYLE: %0", leaderCM.getOwner());
        }
      });
      this.location = original.location;
      this.direction = original.direction;
      this.rotation = original.rotation;
      this.boundaryWidth = original.boundaryWidth;
      this.boundaryHeight = original.boundaryHeight;
      this.lineSpacingFactor = original.lineSpacingFactor;
      this.lineSpacing = original.lineSpacing;
      this.textColor = original.textColor;
      this.justification = original.justification;
      this.flowDirection = original.flowDirection;
      this.backgroundFillColor = original.backgroundFillColor;
      this.backgroundScaleFactor = original.backgroundScaleFactor;
      this.backgroundTransparency = original.backgroundTransparency;
      this.backgroundFill = original.backgroundFill;
      this.backgroundMaskFill = original.backgroundMaskFill;
      this.columns = new MTextContextData.ColumnInfo(original.columns);
      this.wordBreak = original.wordBreak;
    }

    /**
     * The standard style is assigned before the handle is read so that it stays in place if the
     * handle does not resolve to a TextStyleRecord.
     */
    public TextContent(ObjectReader reader) {
      this.text = reader.readText();
      this.normal = reader.readVector();
      this.textStyle = getDrawing().getStandardTextStyle();
      reader.readHandle(cm -> {
        TextStyleRecord style = cm.getObject(TextStyleRecord.class);
        if (style != null) {
          this.textStyle = style;
        }
      });
      this.location = reader.readPoint();
      this.direction = reader.readVector();
      this.rotation = Angle.of(reader.readDouble());
      this.boundaryWidth = reader.readDouble();
      this.boundaryHeight = reader.readDouble();
      this.lineSpacingFactor = reader.readDouble();
      {
        int code = reader.readShort();
        this.lineSpacing = LineSpacing.Kind.fromCode(code, LineSpacing.Kind.AtLeast);
      }
      this.textColor = reader.readColor();
      {
        int code = reader.readShort();
        this.justification = Leader.TextJustification.fromValue(code, Leader.TextJustification.Center);
      }
      {
        int code = reader.readShort();
        // The fallback for the flow direction here is LeftToRight, while the parsing constructor
        // starts from ByStyle.
        this.flowDirection = MTextEntity.DrawingDirection.fromCode(code, MTextEntity.DrawingDirection.LeftToRight);
      }
      this.backgroundFillColor = reader.readColor();
      this.backgroundScaleFactor = reader.readDouble();
      this.backgroundTransparency = reader.readInt();
      this.backgroundFill = reader.readBoolean();
      this.backgroundMaskFill = reader.readBoolean();
      {
        int code = reader.readShort();
        this.columns = new MTextContextData.ColumnInfo(MTextEntity.ColumnType.fromCode(code, MTextEntity.ColumnType.NoColumns));
      }
      // The column settings follow in a fixed order: auto height, width, gutter, flow reversal,
      // then a count and that many heights.
      columns.setAutoHeight(reader.readBoolean());
      columns.setColumnWidth(reader.readDouble());
      columns.setGutter(reader.readDouble());
      columns.setFlowReversed(reader.readBoolean());
      // The count read as a short is turned into a count by DoubleUtil.toCount, and exactly that
      // many height values are read next.
      int count = DoubleUtil.toCount(reader.readShort());
      columns.setColumnCount(count);
      double[] heights = new double[count];
      for (int i = 0; i < count; i += 1) {
        heights[i] = reader.readDouble();
      }
      columns.setHeights(heights);
      this.wordBreak = reader.readBoolean();
    }

    /////
    // TextContent reader
    /////

    @Override
    public boolean readDouble(short groupCode, double data, ParseContext context) {
      switch (groupCode) {
        case 11, 21, 31 -> {
          this.normal = AxisScaling.withCoordinate(normal, groupCode, data);
          return true;
        }
        case 12, 22, 32 -> {
          this.location = AxisScaling.withCoordinate(location, groupCode, data);
          return true;
        }
        case 13, 23, 33 -> {
          this.direction = AxisScaling.withCoordinate(direction, groupCode, data);
          return true;
        }
        case 42 -> {
          this.rotation = Angle.of(data);
          return true;
        }
        case 43 -> {
          this.boundaryWidth = data;
          return true;
        }
        case 44 -> {
          this.boundaryHeight = data;
          return true;
        }
        case 45 -> {
          this.lineSpacingFactor = data;
          return true;
        }
        case 141 -> {
          this.backgroundScaleFactor = data;
          return true;
        }
        case 142 -> {
          columns.setColumnWidth(data);
          return true;
        }
        case 143 -> {
          columns.setGutter(data);
          return true;
        }
        case 144 -> {
          // column heights are collected until the content is complete
          context.put("MLEADER_CONTEXT_DATA#columnHeigths",
              ((DoubleList) Lists.orDefault(context.get("MLEADER_CONTEXT_DATA#columnHeigths"), DoubleList.empty()))
              .append(data));
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readShort(short groupCode, short data, ParseContext context) {
      switch (groupCode) {
        case 170 -> {
          this.lineSpacing = LineSpacing.Kind.fromCode(data, lineSpacing);
          return true;
        }
        case 171 -> {
          this.justification = Leader.TextJustification.fromValue(data, justification);
          return true;
        }
        case 172 -> {
          this.flowDirection = MTextEntity.DrawingDirection.fromCode(data, flowDirection);
          return true;
        }
        case 173 -> {
          return columns.readShort((short) 71, data, context);
        }
        case 291 -> {
          backgroundFill = data != 0;
          return true;
        }
        case 292 -> {
          backgroundMaskFill = data != 0;
          return true;
        }
        case 293 -> {
          return columns.readShort((short) 74, data, context);
        }
        case 294 -> {
          return columns.readShort((short) 73, data, context);
        }
        case 295 -> {
          this.wordBreak = data != 0;
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readInt(short groupCode, int data, ParseContext context) {
      switch (groupCode) {
        case 90 -> {
          this.textColor = AciColor.fromShortcutOr(data, textColor);
          return true;
        }
        case 91 -> {
          this.backgroundFillColor = AciColor.fromShortcutOr(data, backgroundFillColor);
          return true;
        }
        case 92 -> {
          this.backgroundTransparency = data;
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readLong(short groupCode, long data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short groupCode, String string, ParseContext context) {
      switch (groupCode) {
        case 304 -> {
          this.text = string;
          return true;
        }
        case 340 -> {
          context.whenResolved(Long.valueOf(Handle.parseHandle(string)), cm -> {
            TextStyleRecord style = cm.getObject(TextStyleRecord.class);
            if (style != null) {
              this.textStyle = style;
            } else {
              Debug.warn("Not a STYLE: %0", cm.getOwner());
            }
          });
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      DoubleList heights = (DoubleList) context.get("MLEADER_CONTEXT_DATA#columnHeigths");
      if (heights != null) {
        columns.setColumnCount(heights.size());
        columns.setHeights(heights.toArray());
      }
      return true;
    }

    @Override
    public void collectChildren(PreparationListener dwgReader) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      writer.write(304, text);
      writer.write(11, normal);
      writer.write(340, textStyle);
      writer.write(12, location);
      writer.write(13, direction);
      writer.write(42, rotation.getValue());
      writer.write(43, boundaryWidth);
      writer.write(44, boundaryHeight);
      writer.write(45, lineSpacingFactor);
      writer.write(170, lineSpacing.getCode());
      writer.writeInt(90, textColor.getEncodedValue());
      writer.write(171, justification.getValue());
      writer.write(172, flowDirection.getCode());
      writer.writeInt(91, backgroundFillColor.getEncodedValue());
      writer.write(141, backgroundScaleFactor);
      writer.writeInt(92, backgroundTransparency);
      writer.write(291, backgroundFill);
      writer.write(292, backgroundMaskFill);
      writer.write(173, columns.getColumnType().ordinal());
      writer.write(293, columns.isAutoHeight());
      writer.write(142, columns.getColumnWidth());
      writer.write(143, columns.getGutter());
      writer.write(294, columns.isFlowReversed());
      for (double h : columns.getHeights()) {
        writer.write(144, h);
      }
      writer.write(295, wordBreak);
    }

    /**
     * Passes the text style to the visitor so that it is handled with the copy.
     */
    void accept(CopyTarget.CopyVisitor visitor) {
      visitor.visit(textStyle);
    }

    /**
     * Column properties appear only when the column type is not NoColumns. Each height gets its
     * own label formatted with its 1-based position; example: heights [2.5, 3.0] give labels for 1
     * and 2.
     */
    @Override
    public void collectProperties(Consumer<Property> visitor) {
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "textLabel", text, new int[]{304}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "normal", normal, new int[]{11, 21, 31}));
      visitor.accept(
          PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "textStyle", textStyle, textStyle, 340));
      visitor.accept(
          PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "location", location, new int[]{12, 22, 32}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "direction", direction, new int[]{13, 23, 33}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "rotation", rotation, new int[]{42}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "boundaryWidth", boundaryWidth, new int[]{43}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "boundaryHeight", boundaryHeight, new int[]{44}));
      visitor.accept(
          PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "lineSpacingFactor", lineSpacingFactor, new int[]{45}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "lineSpacing", lineSpacing, new int[]{170}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "textColor", textColor, new int[]{90}));
      visitor.accept(
          PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "justification", justification, new int[]{171}));
      visitor.accept(
          PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "flowDirection", flowDirection, new int[]{172}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "backgroundFillColor", backgroundFillColor, new int[]{91}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "backgroundScaleFactor", backgroundScaleFactor, new int[]{141}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "backgroundTransparency", backgroundTransparency, new int[]{92}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "backgroundFill", backgroundFill, 291));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "backgroundMaskFill", backgroundMaskFill, 292));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "columnType", columns.getColumnType(), new int[]{173}));
      if (columns.getColumnType() != MTextEntity.ColumnType.NoColumns) {
        visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "automaticTextHeight", columns.isAutoHeight(), 293));
        visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "textColumnWidth", columns.getColumnWidth(), new int[]{142}));
        visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "textColumnGutterWidth", columns.getGutter(), new int[]{143}));
        visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "columnFlowReversed", columns.isFlowReversed(), 294));
        double[] hs = columns.getHeights();
        for (int i = 0; i < hs.length; i++) {
          visitor.accept(PropertyFactory.createGroupedCoded(Messages.format("ContextData:MLeaderAnnot:TextContent" + "textColumnHeight", new Object[]{i + 1}), hs[i], null, new int[]{144}));
        }
      }
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:TextContent" + "wordBreak", wordBreak, 295));
    }

    @Override
    public double getLineSpacingFactor() {
      return lineSpacingFactor;
    }

    @Override
    public LineSpacing.Kind getLineSpacing() {
      return lineSpacing;
    }

    @Override
    public MTextEntity.DrawingDirection getDrawingDirection() {
      return flowDirection;
    }

    @Override
    public double getReferenceRectangleWidth() {
      return boundaryWidth;
    }

    @Override
    public MTextEntity.Attachment getAttachment() {
      // The attachment is derived from the justification and not stored separately.
      return justification.getAttachment();
    }

    @Override
    public AciColor getColor() {
      return textColor;
    }

    @Override
    public String getPlainText() {
      return text;
    }

    @Override
    public TextRuns createFont(FontListener fontLoader) {
      // The runs are built from this content and the decoded text that getName returns.
      return new TextRuns(this, getName(), fontLoader);
    }

    /**
     * Lays out the text with the fonts the listener is told of; the same as {@link #createFont(FontListener)}.
     */
    public TextRuns createRuns(FontListener fontLoader) {
      return createFont(fontLoader);
    }

    @Override
    public String getName() {
      // The raw text is decoded with the drawing's code page, so this needs a drawing just as
      // getDrawing does.
      return TextUtils.decodeText(getDrawing().getCodePage(), text);
    }

    @Override
    public TextStyleRecord getStyle() {
      return textStyle;
    }

    @Override
    public Drawing getDrawing() {
      // Reads the enclosing context's shared reference, so every content of one context sees the
      // same drawing.
      Drawing drawing = contextRef.get();
      if (drawing == null) {
        throw new DrawingNotSetException();
      }
      return drawing;
    }

    /**
     * Returns the character height of the text.
     */
    public double getTextHeight() {
      // The height belongs to the enclosing context, so all text content of that context shares
      // it.
      return MLeaderContext.this.getTextHeight();
    }

    @Override
    public double getNominalHeight() {
      return getTextHeight();
    }

    @Override
    public Collection<ShapeOverlay.Item> getOverlays(ProtoText[] truncation) {
      // No overlays are given here; callers must cope with null.
      return null;
    }

    @Override
    public Transform getTransform(ProtoText[] truncation) {
      // The transform is built only from location, direction and normal.
      return MTextEntity.createTransform(location, direction, normal);
    }

    @Override
    public String toString() {
      // Empty text falls back to the localized content label.
      return !text.isEmpty() ? text : Messages.getString("ContextData:MLeaderAnnot:textContent");
    }
  }

  /**
   * Block content of the multileader: a block record reference, its placement values and a stored
   * matrix filled from code 47.
   */
  public static class BlockContent implements ContentNode {
    private BlockTableRecord blockRecord;
    private Vector3D normal;
    private Point3 rotationPoint;
    private Vector3D scaling;
    private Angle rotationAngle;
    private AciColor blockColor;
    /**
     * The stored matrix, filled from code 47 or the stream and written back as 47 values;
     * getTransform does not return it but computes one from the placement fields.
     */
    private Transform transform;

    /**
     * The parsing code passes null here; the record is set only when a 341 handle resolves.
     */
    BlockContent(BlockTableRecord blockRecord) {
      this.blockRecord = blockRecord;
      this.normal = Vector3D.Z_AXIS;
      this.rotationPoint = Point3.ORIGIN;
      this.scaling = Vector3D.UNIT_SCALE;
      this.rotationAngle = Angle.ZERO;
      this.blockColor = AciColor.DEFAULT_COLOR;
      this.transform = Transform.IDENTITY;
    }

    BlockContent(BlockContent original, DatabaseSession newSession) {
      if (original.blockRecord != null) {
        // The record is assigned in the callback, so it stays null if the original had none or the
        // reference is not resolved.
        newSession.copyReference(original.blockRecord.getHandle(), DatabaseSession.CreateMode.SharedCreate, (srcCM, leaderCM) -> {
          blockRecord = leaderCM.getObject(BlockTableRecord.class);
        });
      }
      this.normal = original.normal;
      this.rotationPoint = original.rotationPoint;
      this.scaling = original.scaling;
      this.rotationAngle = original.rotationAngle;
      this.blockColor = original.blockColor;
      this.transform = original.transform.copy();
    }

    public BlockContent(ObjectReader reader) {
      reader.readHandle(cm -> {
        blockRecord = cm.getObject(BlockTableRecord.class);
      });
      this.normal = reader.readVector();
      this.rotationPoint = reader.readPoint();
      this.scaling = reader.readVector();
      this.rotationAngle = Angle.of(reader.readDouble());
      this.blockColor = reader.readColor();
      // Sixteen doubles in stream order form the matrix.
      this.transform = new Matrix4(
          reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
          reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
          reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
          reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble()
      );
    }

    /////
    // BlockContent reader
    /////

    @Override
    public boolean readDouble(short groupCode, double data, ParseContext context) {
      switch (groupCode) {
        case 14, 24, 34 -> {
          this.normal = AxisScaling.withCoordinate(normal, groupCode, data);
          return true;
        }
        case 15, 25, 35 -> {
          this.rotationPoint = AxisScaling.withCoordinate(rotationPoint, groupCode, data);
          return true;
        }
        case 16, 26, 36 -> {
          this.scaling = AxisScaling.withCoordinate(scaling, groupCode, data);
          return true;
        }
        case 46 -> {
          this.rotationAngle = Angle.of(data);
          return true;
        }
        case 47 -> {
          // The first 47 replaces the identity with an empty builder, and each later 47 appends to
          // that same builder; add's result is returned as whether the value was taken.
          if (!(transform instanceof MatrixBuilder)) {
            transform = new MatrixBuilder();
          }
          return ((MatrixBuilder) transform).add(data);
        }
      }
      return false;
    }

    @Override
    public boolean readShort(short groupCode, short data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readInt(short groupCode, int data, ParseContext context) {
      switch (groupCode) {
        case 93 -> {
          this.blockColor = AciColor.fromShortcutOr(data, blockColor);
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readLong(short groupCode, long data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short groupCode, String string, ParseContext context) {
      switch (groupCode) {
        case 341 -> {
          Long handle = Handle.parseHandle(string);
          context.whenResolved(handle, cm -> {
            blockRecord = cm.getObject(BlockTableRecord.class);
          });
          return true;
        }
        default -> {
        }
      }
      return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      if (transform instanceof MatrixBuilder) {
        if (!((MatrixBuilder) transform).isFull()) {
          Debug.warn("Not enough group codes with number %0", 47);
          this.transform = Transform.IDENTITY;
          return false;
        }
      }
      return true;
    }

    @Override
    public void collectChildren(PreparationListener dwgReader) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      writer.write(341, blockRecord);
      writer.write(14, normal);
      writer.write(15, rotationPoint);
      writer.write(16, scaling);
      writer.write(46, rotationAngle.getValue());
      writer.writeInt(93, blockColor.getEncodedValue());
      // The matrix is written as consecutive 47 values in the order that toArray gives.
      double[] ts = transform.toArray();
      for (double t : ts) {
        writer.write(47, t);
      }
    }

    void accept(CopyTarget.CopyVisitor visitor) {
      visitor.visit(blockRecord);
    }

    @Override
    public void collectProperties(Consumer<Property> visitor) {
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:blockRecord", blockRecord, blockRecord,
          341));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:normal", normal, new int[]{14, 24, 34}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:location", rotationPoint, new int[]{15, 25, 35}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:scaling", scaling, new int[]{16, 26, 36}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:rotation", rotationAngle, new int[]{46}));
      visitor.accept(PropertyFactory.create("ContextData:MLeaderAnnot:Block:blockColor", blockColor, new int[]{93}));
    }

    public BlockTableRecord getBlockRecord() {
      return blockRecord;
    }

    public Point3 getRotationPoint() {
      return rotationPoint;
    }

    public Transform getTransform() {
      // Computed like a block reference's transform, from the scale factors, rotation, normal and
      // rotation point.
      return BlockRef.computeTransform(
          scaling.getX(), scaling.getY(), scaling.getZ(),
          rotationAngle, normal, rotationPoint);
    }

    @Override
    public String toString() {
      // Without a record, the localized content label is shown.
      return blockRecord != null ? blockRecord.getName() : Messages.getString("ContextData:MLeaderAnnot:blockContent");
    }
  }

  /**
   * Properties that a leader line's style may override, each bound to its own bit, 0 through 5, of
   * the override mask.
   */
  public enum LeaderPropertyFlag implements BitFlag {
    Type(0), Color(1), LineType(2), LineWeight(3), ArrowHeadSize(4), ArrowHeadBlock(5);

    /**
     * Every constant is in it, which is why a new Style overrides every property.
     */
    public static final Iterables<LeaderPropertyFlag> ALL = Iterables.Builder.of(LeaderPropertyFlag.class);

    private final BitFlag delegate;

    LeaderPropertyFlag(int bitNumber) {
      this.delegate = BitFlags.forBit(bitNumber);
    }

    @Override
    public boolean isSetIn(BitMask mask) {
      return delegate.isSetIn(mask);
    }

    @Override
    public BitMask setIn(BitMask other) {
      return delegate.setIn(other);
    }

    @Override
    public BitMask clearIn(BitMask other) {
      return delegate.clearIn(other);
    }

    /**
     * Builds the set of flags for an integer mask, as read from code 93 or the stream.
     */
    public static Iterables<LeaderPropertyFlag> fromCode(int code) {
      return Iterables.fromValue(Integer.valueOf(code), LeaderPropertyFlag.class);
    }
  }
}
