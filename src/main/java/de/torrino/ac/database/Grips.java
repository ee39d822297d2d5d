/*
 * Reads, stores and writes the AcDbEvalExpr section of a DXF object: a node index (90), a version
 * pair (98/99) and an optional named value whose Variant carries a type and a data group. The read
 * hooks route groups into these fields only while the parse context is inside AcDbEvalExpr, and
 * otherwise hand them to the superclass. Group 1 opens a named value with a NULL variant, and a
 * following group 70 types it through Variant.fromCode. Later groups are merged into the variant
 * by its ValueTypeInfo. writeProperties emits marker, 90, 98, 99, name and variant in that order,
 * and the nested GripPoint, GripIndex and Unit types hold grip and unit data for subclasses.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import unnamed.ByteArrayTag;
import unnamed.CommentTag;
import unnamed.Coord3D;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3DValue;
import unnamed.ListLike;
import unnamed.Resolvable;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.UnsignedIntValue;

/**
 * This is a common superclass for {@link DxfObject}s containing the {@code AcDbEvalExpr} subclass marker.
 */
public abstract class Grips<T extends Grips<T>> extends DxfObject<T>
{
  /**
   * Set only through setUnknownDwgInt and listed among the properties for DWG drawings only;
   * neither copyFrom nor writeTo handles it.
   */
  private int unknownDwgInt; // only reported for DWG files
  private int nodeIndex;            // group code 90
  /**
   * 31 and 106 are kept when the input has no group 98 or 99; collectProperties shows them as
   * "31.106".
   */
  private int majorVersion = 31;    // group code 98
  private int minorVersion = 106;   // group code 99
  /**
   * Null until group 1 is read inside the section; every later value group of the section needs it
   * to be present.
   */
  private NamedValue evalGraph;

  protected Grips(Drawing doc)
  {
    super(doc);
  }

  @Override
  protected void copyFrom(CopyTarget<?> otherX, DatabaseSession session)
  {
    super.copyFrom(otherX, session);
    // Throws ClassCastException if the source is not a Grips.
    Grips other = Grips.class.cast(otherX);
    this.nodeIndex = other.nodeIndex;
    this.majorVersion = other.majorVersion;
    this.minorVersion = other.minorVersion;
    // NamedValue.resolve builds a new NamedValue around a resolved variant, so a later setGroup on
    // one object leaves the other unchanged; a null source value stays null.
    this.evalGraph = Resolvable.resolveOrNull(other.evalGraph);
  }

  @Override
  public boolean readString(short code, String value, ParseContext itf)
  {
    // Group 100 is always passed up, even inside the section, so that the superclass keeps seeing
    // subclass markers.
    if (code != 100 && itf.isInSubclass("AcDbEvalExpr"))
    {
      switch (code)
      {
        case 1:
          // A second group 1 replaces the earlier named value together with its variant.
          evalGraph = new NamedValue(value);
          return true;
        default:
          if (evalGraph != null)
          {
            // Throws UnexpectedGroupException if no group 70 has typed the variant yet; e.g. 1 "W"
            // followed directly by 300 "x" fails here.
            evalGraph.setGroup(new StringValue(code, value));
            return true;
          }
      }
      // Reached when a string other than group 1 comes with no named value; it is reported as
      // unread and not passed to the superclass.
      return false;
    }
    else
    {
      return super.readString(code, value, itf);
    }
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext itf)
  {
    // Unlike the other readers, a double that arrives in the section with no named value goes to
    // the superclass instead of returning false.
    if (itf.isInSubclass("AcDbEvalExpr") && evalGraph != null)
    {
      evalGraph.setGroup(new DoubleTag(code, value));
      return true;
    }
    else
    {
      return super.readDouble(code, value, itf);
    }
  }

  @Override
  public boolean readShort(short code, short value, ParseContext itf)
  {
    if (itf.isInSubclass("AcDbEvalExpr"))
    {
      if (evalGraph != null)
      {
        switch (code)
        {
          case 70:
            // Only the first 70 after group 1 sets the type; e.g. 70 = 40 gives ValueType.Float,
            // whose initial group is 140 = 0.0. A value of -9999 yields Variant.NULL, which leaves
            // the next 70 free to type it again.
            if (evalGraph.variant.isNull())
            {
              // actually setting the type
              Variant variant_value = Variant.fromCode(value);
              evalGraph = new NamedValue(evalGraph.getName(), variant_value);
              return true;
            }
        }
        // Once the variant is typed, a 70 is data, as with Int16, whose data group is 70 itself; a
        // short that arrives while the variant is still NULL throws in setGroup.
        evalGraph.setGroup(new ShortValue(code, value));
        return true;
      }
      return false;
    }
    else
    {
      return super.readShort(code, value, itf);
    }
  }

  @Override
  public boolean readInt(short code, int value, ParseContext itf)
  {
    if (itf.isInSubclass("AcDbEvalExpr"))
    {
      switch (code)
      {
        // Groups 98 and 99 are always taken as header fields. Group 90 is the named value's data
        // once group 70 has given it a type, and the node index otherwise.
        case 90:
          if (evalGraph != null && !evalGraph.variant.isNull())
          {
            evalGraph.setGroup(new IntValue(code, value));
            return true;
          }
          nodeIndex = value;
          return true;
        case 98:
          majorVersion = value;
          return true;
        case 99:
          minorVersion = value;
          return true;
        default:
          if (evalGraph != null)
          {
            evalGraph.setGroup(new IntValue(code, value));
            return true;
          }
          // An int in the section with no named value is not consumed and does not reach the
          // superclass.
          return false;
      }
    }
    else
    {
      return super.readInt(code, value, itf);
    }
  }

  @Override
  public boolean readLong(short code, long value, ParseContext itf)
  {
    if (itf.isInSubclass("AcDbEvalExpr"))
    {
      if (evalGraph != null)
      {
        evalGraph.setGroup(new LongValue(code, value));
        return true;
      }
      return false;
    }
    else
    {
      return super.readLong(code, value, itf);
    }
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext itf)
  {
    if (itf.isInSubclass("AcDbEvalExpr"))
    {
      if (evalGraph != null)
      {
        evalGraph.setGroup(new ByteArrayTag(code, value));
        return true;
      }
      return false;
    }
    else
    {
      return super.readBytes(code, value, itf);
    }
  }

  protected void writeProperties(TrackingWriter itf)
  {
    // The node index is written before group 1 and group 70, so on reading the variant is not
    // typed yet and readInt stores 90 as nodeIndex again.
    writeOptionalString(itf, "AcDbEvalExpr");
    itf.writeInt(90, nodeIndex);
    itf.writeInt(98, majorVersion);
    itf.writeInt(99, minorVersion);
    if (evalGraph != null)
    {
      // Group 70 carries the variant's type code, which is then followed by its data group, as
      // readShort expects.
      evalGraph.write(itf, 70);
    }
  }

  @Override
  public void collectProperties(Consumer<Property> list)
  {
    super.collectProperties(list);
    // The node type is looked up through the owning Geometry and is null when there is none.
    list.accept(PropertyFactory.createGroupedSingle("infEvalExpr#nodeIndex", nodeIndex, getNodeType(), 90));
    list.accept(PropertyFactory.createCoded("infEvalExpr#version", String.format("%d.%d", majorVersion, minorVersion), new int[]{98, 99}));
    if (evalGraph != null)
    {
      // For a NULL variant getGroup returns null, so the entry shows as e.g. "Width=null".
      list.accept(PropertyFactory.createCoded("infEvalGraph#namedValue", String.format("%s=%s", evalGraph.getName(), evalGraph.getGroup()), new int[]{70}));
    }

    if (getDrawing().getFileType() == FileType.Dwg)
    {
      list.accept(PropertyFactory.create("infEvalGraph#unknownDwgInt", unknownDwgInt));
    }
  }

  @Override
  public void writeTo(TrackingWriter itf)
  {
    // Order matters: the common header and marker come first, then the section, then the extended
    // data at the end.
    writeWithSubclassMarker(itf, false);
    writeProperties(itf);
    writeXData(itf);
  }

  public Geometry getEvalExprInfo()
  {
    return getOwnerAs(Geometry.class);
  }

  public void setUnknownDwgInt(int unknownDwgInt)
  {
    this.unknownDwgInt = unknownDwgInt;
  }

  public void setNodeIndex(int nodeIndex)
  {
    this.nodeIndex = nodeIndex;
  }

  public Geometry.GeometryNode getNodeType()
  {
    return lookupNodeType(nodeIndex);
  }

  protected Geometry.GeometryNode lookupNodeType(int nodeIndex)
  {
    Geometry info = getEvalExprInfo();
    // Returns null instead of failing when getEvalExprInfo yields no Geometry.
    return info != null ? info.getNode(nodeIndex) : null;
  }

  public void setMajorVersion(int majorVersion)
  {
    this.majorVersion = majorVersion;
  }

  public void setMinorVersion(int minorVersion)
  {
    this.minorVersion = minorVersion;
  }

  public void setEvalGraph(NamedValue evalGraph)
  {
    this.evalGraph = evalGraph;
  }

  public abstract void accept(Visitor v);

  @Override
  public void accept(DbVisitor v)
  {
    // Throws ClassCastException when the given DbVisitor does not also implement Visitor.
    accept((Visitor)v);
  }

  /**
   * The unit of a user parameter, kept as the text stored in the file.
   */
  public static final class Unit
  {
    /** No unit. */
    public static final Unit NONE = new Unit("");

    private final String value;

    private Unit(String value)
    {
      this.value = value;
    }

    /** Returns the unit of the stored text; a missing or empty text gives {@link #NONE}. */
    public static Unit parse(String text)
    {
      // Both null and "" map to the shared NONE instance. Unit does not override equals, so a unit
      // made by copy, even a copy of NONE, differs from NONE under ==.
      return text == null || text.isEmpty() ? NONE : new Unit(text);
    }

    /** Returns the stored text. */
    public String getValue()
    {
      return value;
    }

    /** Returns a unit with the same text. */
    public Unit copy()
    {
      return new Unit(value);
    }
  }

  public static class GripPoint implements Resolvable<GripPoint>
  {
    /**
     * Connected grip nodes in insertion order; writeNodes and collectNodeProperties both follow
     * this order.
     */
    final ArrayList<GripIndex> nodes = new ArrayList<>();

    GripIndex getLastNode()
    {
      // Throws IndexOutOfBoundsException when no node has been added.
      return nodes.get(nodes.size() - 1);
    }

    public void ensureCapacity(int newNodes)
    {
      this.nodes.ensureCapacity(newNodes);
    }

    void writeNodes(TrackingWriter writer, int countNode, int index, int name)
    {
      // The count goes first, in group countNode, so that a reader knows how many index and name
      // pairs follow; each pair uses the groups passed in.
      writer.writeShort(countNode, nodes.size());
      for (GripIndex node : nodes)
      {
        writer.writeInt(index, node.getIndex());
        writer.writeString(name, node.getName());
      }
    }

    public void collectNodeProperties(Consumer<Property> to, IntFunction<Geometry.GeometryNode> nodeLookup, int index, int nodeGroup, int nameGroup)
    {
      String heading = Messages.getMessage("nameEvalExpr.ParamNodeConnect", index);
      int i = 0;
      for (GripIndex node : nodes)
      {
        // Entries are numbered from 0 under one heading per index; each node gives a name entry
        // and a node entry, whose node type comes from nodeLookup.
        to.accept(PropertyFactory.createGroupedCoded(Messages.getMessage("nameEvalExpr.PNC#name", heading, i), node.name, null, new int[]{nameGroup}));
        to.accept(PropertyFactory.createGroupedCoded(Messages.getMessage("nameEvalExpr.PNC#node", heading, i), node.index, nodeLookup.apply(node.index), new int[]{nodeGroup}));
        i += 1;
      }
    }

    public void addNode(GripIndex node)
    {
      this.nodes.add(node);
    }

    @Override
    public GripPoint resolve()
    {
      GripPoint newCopy = new GripPoint();
      // The new point gets its own list, so adding a node to one point leaves the other unchanged.
      newCopy.nodes.addAll(Lists.copyOf(this.nodes));
      return newCopy;
    }
  }

  public static class GripIndex implements Resolvable<GripIndex>
  {
    int index;
    String name;

    public GripIndex(int index, String name)
    {
      this.index = index;
      this.name = name;
    }

    public GripIndex(int index)
    {
      // The name defaults to "" and the no-argument form also sets index 0.
      this(index, "");
    }

    GripIndex()
    {
      this(0);
    }

    public int getIndex()
    {
      return index;
    }

    /** Sets the index of the grip. */
    public void setIndex(int index)
    {
      this.index = index;
    }

    /** Sets the name of the grip. */
    public void setName(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    @Override
    public GripIndex resolve()
    {
      return new GripIndex(this.index, this.name);
    }
  }

  /**
   * A named value of the eval graph, consisting of a name and a {@link Variant}.
   */
  public static class NamedValue implements Resolvable<NamedValue>
  {
    private String name;
    private Variant variant;

    public NamedValue(String name, Variant variant)
    {
      this.name = name;
      this.variant = variant;
    }

    private NamedValue(String name)
    {
      // Used when reading group 1: the value has a name but no type until a group 70 follows.
      this(name, Variant.NULL);
    }

    public String getName()
    {
      return name;
    }

    public Tag getGroup()
    {
      // Checks isNull first, because Variant.NULL throws on getGroup.
      return !variant.isNull() ? variant.getGroup() : null;
    }

    void setGroup(Tag group)
    {
      if (variant.isNull())
      {
        // A data group is only accepted after group 70 has given the value a type.
        throw new UnexpectedGroupException("Trying to set grup for null type!");
      }
      variant.setGroup(group);
    }

    public void write(TrackingWriter writer, int code)
    {
      writer.writeString(1, name);
      // A null variant is written as -9999, the same type code that Variant.NULL writes.
      if (variant == null)
      {
        writer.writeShort(code, -9999);
      }
      else
      {
        variant.write(writer, code);
      }
    }

    @Override
    public NamedValue resolve()
    {
      return new NamedValue(name, Resolvable.resolveOrNull(variant));
    }
  }

  /**
   * A variant holding a value type together with its group data.
   */
  public static class TypedVariant implements Variant
  {
    protected ValueTypeInfo type;
    protected Tag groupValue;

    TypedVariant(ValueTypeInfo type, Tag group)
    {
      this.type = type;
      this.groupValue = group;
    }

    private TypedVariant(ValueTypeInfo type)
    {
      // Starts from the type's default group, e.g. Text begins with 300 = "" and Point3D with 1010
      // at the origin, so merge always has a previous value.
      this(type, type.getGroup());
    }

    TypedVariant(short group)
    {
      this(ValueTypeInfo.fromCode(group));
    }

    TypedVariant()
    {
      // Placeholder with code 999 and a comment tag in place of real data.
      this(new CustomType((short)999), new CommentTag("Group is yet unset!"));
    }

    public static TypedVariant ofReal(double d)
    {
      return new TypedVariant(ValueType.Float, new DoubleTag(ValueType.Float.groupCode, d));
    }

    @SuppressWarnings("WeakerAccess")
    public static TypedVariant ofPoint3D(Coord3D coord3D)
    {
      return new TypedVariant(ValueType.Point3D, new Point3DValue(ValueType.Point3D.groupCode, coord3D));
    }

    public static TypedVariant ofInt16(int num)
    {
      // The cast truncates: 70000 becomes 4464 (70000 − 65536).
      return new TypedVariant(ValueType.Int16, new ShortValue(ValueType.Int16.groupCode, (short)num));
    }

    public static TypedVariant ofInt32(int num)
    {
      return new TypedVariant(ValueType.Int32, new IntValue(ValueType.Int32.groupCode, num));
    }

    public static TypedVariant ofUInt32(int num)
    {
      return new TypedVariant(ValueType.UInt32, new UnsignedIntValue(ValueType.UInt32.groupCode, num));
    }

    /**
     * Does not parse the text; it only wraps it as a Text value in group 300.
     */
    public static TypedVariant parseOneLine(String param)
    {
      return new TypedVariant(ValueType.Text, new StringValue(ValueType.Text.groupCode, param));
    }

    @Override
    public ValueTypeInfo getType()
    {
      return type;
    }

    @Override
    public Tag getGroup()
    {
      return groupValue;
    }

    @Override
    public String describe()
    {
      return type.describe(groupValue);
    }

    @Override
    public void setGroup(Tag newValue)
    {
      // Delegates to the type, so Text appends chunks and Point3D fills in one coordinate, while
      // other types simply replace the value.
      groupValue = type.merge(groupValue, newValue);
    }

    @Override
    public void write(TrackingWriter writer, int code)
    {
      writer.writeShort(code, type.getCode());
      type.write(writer, groupValue);
    }

    @Override
    public TypedVariant resolve()
    {
      return new TypedVariant(type, groupValue);
    }
  }

  public interface Variant extends Resolvable<Variant>
  {
    /**
     * Singleton for an untyped value: every accessor throws, while write, describe and resolve
     * still work.
     */
    Variant NULL = new Variant()
    {
      @Override
      public ValueTypeInfo getType()
      {
        throw new UnsupportedOperationException("No type for NULL variant!");
      }

      @Override
      public Tag getGroup()
      {
        throw new UnsupportedOperationException("No group for NULL variant!");
      }

      @Override
      public void setGroup(Tag newValue)
      {
        throw new UnsupportedOperationException("No group setting for NULL variant!");
      }

      @Override
      public void write(TrackingWriter writer, int code)
      {
        // -9999 is the code that fromCode maps back to NULL, so writing and reading it again give
        // NULL.
        writer.writeShort(code, -9999);
      }

      @Override
      public String describe()
      {
        // This text is exactly what parseOneLine recognizes, so describe and parseOneLine
        // round-trip NULL.
        return "ACDbEvalVariant NULL = -9999";
      }

      @Override
      public boolean isNull()
      {
        return true;
      }

      @Override
      public Variant resolve()
      {
        return this;
      }
    };

    ValueTypeInfo getType();

    Tag getGroup();

    String describe();

    void setGroup(Tag newValue);

    default void write(TrackingWriter writer, int code)
    {
      writer.writeShort(code, getType().getCode());
      getType().write(writer, getGroup());
    }

    default boolean isNull()
    {
      return false;
    }

    static Variant parseOneLine(String param)
    {
      if ("ACDbEvalVariant NULL = -9999".equals(param))
      {
        return NULL;
      }
      Debug.error("Have unknown one line variant: %s", param);
      // The fallback type writes -9999 as its code, so after writing and reading back it becomes
      // NULL.
      return new TypedVariant(new OneLineType(param), new CommentTag("This is just a fallback for: " + param));
    }

    static Variant fromCode(short code)
    {
      if (code == -9999)
      {
        return Variant.NULL;
      }
      // Unknown codes do not fail: ValueTypeInfo.fromCode turns them into a CustomType with a
      // warning.
      ValueTypeInfo type = ValueTypeInfo.fromCode(code);
      return new TypedVariant(type);
    }
  }

  public static class OneLineType implements ValueTypeInfo
  {
    private final String text;

    public OneLineType(String str)
    {
      this.text = str;
    }

    @Override
    public short getCode()
    {
      return -9999;
    }

    @Override
    public String describe(Tag value)
    {
      return text;
    }

    @Override
    public Tag getGroup()
    {
      return new CommentTag("No valid group known for one liner \"" + text + "\"");
    }
  }

  public static class CustomType implements ValueTypeInfo
  {
    /**
     * Shared initial group for every custom type, since no data group is known for such codes.
     */
    final static Tag BAD_GROUP = new CommentTag("This is a bad group to use!");
    private final short code;

    CustomType(short code)
    {
      this.code = code;
    }

    @Override
    public short getCode()
    {
      return code;
    }

    @Override
    public Tag getGroup()
    {
      return BAD_GROUP;
    }

    @Override
    public String describe(Tag value)
    {
      return String.format("%s GROUP = %s", "ACDbEvalVariant", value);
    }
  }

  public enum ValueType implements ValueTypeInfo
  {
    /**
     * Type code 11 is written in group 70 and the data in group 1010, and the data starts at the
     * origin.
     */
    Point3D(11, 1010, new Point3DValue((short)1010, Point3.ORIGIN), Tag.XVAL, Tag.YVAL, Tag.ZVAL)
    {
      @Override
      public Tag merge(Tag old, Tag newValue)
      {
        // type code 4: floating point
        if (newValue.getType().getTypeCode() == 4)
        {
          // An existing point gets the single coordinate replaced: from (0,0,0), a YVAL of 2.5
          // gives (0, 2.5, 0).
          if (old.getGroupCode() == groupCode)
          {
            Point3 pt = (Point3)old.getNonNullValue();
            if (newValue.getType() == Tag.YVAL)
            {
              return new Point3DValue(groupCode, pt.getX(), newValue.getDouble(), pt.getZ());
            }
            if (newValue.getType() == Tag.ZVAL)
            {
              return new Point3DValue(groupCode, pt.getX(), pt.getY(), newValue.getDouble());
            }
            if (newValue.getType() == Tag.XVAL) // pathological case
            {
              Debug.warn("This smells evil: not expecting having XVAL here!");
              return new Point3DValue(groupCode, newValue.getDouble(), pt.getY(), pt.getZ());
            }
          }
          else
          {
            if (newValue.getType().getTypeCode() == 4)
            {
              // An old value that is not a point is replaced by a new point whose x is the value,
              // e.g. 3.0 gives (3, 0, 0).
              return new Point3DValue(groupCode, newValue.getDouble(), 0.0, 0.0);
            }
            Debug.error("Unexpected group type %0, expected something using FLOAT", newValue.getType());
            return new Point3DValue(groupCode, 0.0, 0.0, 0.0);
          }
        }
        else
        {
          Debug.error("Expecting floating point value, but got %0!", newValue);
        }
        // A float that is not X, Y or Z, or a non-float group, replaces the stored value
        // unchanged.
        return newValue;
      }

      @Override
      public String describe(Tag value)
      {
        Coord3D pt = (Coord3D)value.getNonNullValue();
        return String.format(Locale.US, "%s POINT = %f,%f,%f", "ACDbEvalVariant", pt.getX(), pt.getY(), pt.getZ());
      }
    },
    Float(40, 140, new DoubleTag((short)140, 0.0), Tag.FLOAT)
    {
      @Override
      public String describe(Tag value)
      {
        return String.format(Locale.US, "%s REAL = %s", "ACDbEvalVariant", value.getNonNullValue());
      }
    },
    Int16(70, new ShortValue((short)70, (short)0), Tag.INT16)
    {
      @Override
      public String describe(Tag value)
      {
        return String.format(Locale.US, "%s INT = %s", "ACDbEvalVariant", value.getNonNullValue());
      }
    },
    Int32(91, 90, new IntValue((short)90, 0), Tag.INT32)
    {
      @Override
      public String describe(Tag value)
      {
        return String.format(Locale.US, "%s INT = %s", "ACDbEvalVariant", value.getNonNullValue());
      }
    },
    UInt32(90, 90, new IntValue((short)90, 0), Tag.INT32)
    {
      @Override
      public String describe(Tag value)
      {
        return String.format(Locale.US, "%s INT = %s", "ACDbEvalVariant", value.getNonNullValue());
      }
    },
    Text(1, 300, new StringValue((short)300, ""), Tag.STRING)
    {
      @Override
      public Tag merge(Tag old, Tag newValue)
      {
        // type code 1: string
        if (newValue.getType().getTypeCode() != 1)
        {
          Debug.error("Expected group ofn type STRING, but got %0!", newValue);
        }
        // Chunks are joined in arrival order: "ab" and then "cd" give "abcd", carrying the group
        // code of the latest chunk.
        if (old.getType().getTypeCode() == 1)
        {
          // just append the new values
          return new StringValue(newValue.getGroupCode(), old.getString() + newValue.getString());
        }
        return newValue;
      }

      @Override
      public void write(TrackingWriter writer, Tag value)
      {
        super.write(writer, value);
      }

      @Override
      public String describe(Tag value)
      {
        return String.format(Locale.US, "%s STR = %s", "ACDbEvalVariant", value.getNonNullValue());
      }
    };

    public final static ListLike<ValueType> VALUES;
    private final static Map<Short, ValueType> BY_CODE = new HashMap<>();
    /**
     * Int32 and UInt32 share group 90; since the map is filled in declaration order, UInt32 is the
     * one that stays here.
     */
    private final static Map<Short, ValueType> BY_GROUP_CODE = new HashMap<>();
    /**
     * code is the type code written in group 70; groupCode is the group that carries the data.
     */
    public final short code, groupCode;
    private final Tag group;
    public final ListLike<Tag.TypeDef> groups;

    ValueType(int code, Tag group, Tag.TypeDef... groups)
    {
      // The short form uses one number for both, as Int16 does with 70.
      this(code, code, group, groups);
    }

    ValueType(int code, int groupCode, Tag group, Tag.TypeDef... groups)
    {
      this.code = (short)code;
      this.groupCode = (short)groupCode;
      this.group = group;
      this.groups = ListLike.of(groups);
    }

    @Override
    public short getCode()
    {
      return code;
    }

    @Override
    public Tag getGroup()
    {
      return group;
    }

    static public ValueType fromCode(int code)
    {
      // Returns null for a code with no constant, e.g. 999; ValueTypeInfo.fromCode handles that
      // case.
      return BY_CODE.get((short)code);
    }

    static
    {
      // The maps are filled here instead of in the constructor because enum constructors may not
      // touch the enum's non-constant static fields.
      VALUES = ListLike.of(ValueType.values());
      for (ValueType type : VALUES)
      {
        BY_CODE.put(type.code, type);
        BY_GROUP_CODE.put(type.groupCode, type);
      }
    }
  }

  /**
   * Value type of an eval graph variant.
   */
  public interface ValueTypeInfo
  {
    short getCode();

    String describe(Tag value);

    default Tag merge(Tag oldValue, Tag newGroup)
    {
      // By default a new group replaces the old one; only Point3D and Text combine them.
      return newGroup;
    }

    default void write(TrackingWriter writer, Tag value)
    {
      writer.writeGroupCode(value);
    }

    Tag getGroup();

    static ValueTypeInfo fromCode(short code)
    {
      ValueType type = ValueType.fromCode(code);
      if (type != null)
      {
        return type;
      }
      Debug.warn("Needing non-standard value type for code %0!", code);
      return new CustomType(code);
    }
  }
}
