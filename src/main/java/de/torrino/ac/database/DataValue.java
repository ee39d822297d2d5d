/*
 * Holds one typed value (integer, double, string, date, 2D or 3D point or object handle) with its
 * name, flags, unit, tag and label, reads it from group-coded tags and writes it back the same
 * way. As a ReaderHandler it first takes its type from code 90, and each typed read method accepts
 * a value only when its group code fits that type. Pre-2007 input ends when the value's last group
 * arrives, newer input ends at the 304 end marker, and writeTo follows the same split.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;
import de.torrino.util.Iterables;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.ConversionUtils;

import java.util.Date;

import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.ReaderHandler;
import unnamed.ReaderStacks;
import unnamed.PreparationListener;

public final class DataValue implements DimStyleVisitor<DataValue>, ReaderHandler {

  public DataValue() {
    this(null, ValueType.Unknown);
  }

  public DataValue(String name) {
    this(name, ValueType.Unknown);
  }

  /**
   * Starts with no flags, no unit and an empty tag; label and value stay null until they are set
   * or read.
   */
  protected DataValue(String name, ValueType type) {
    this.name = name;
    this.flags = ValueFlag.emptySet;
    this.type = type;
    this.unit = UnitType.None;
    this.tag = "";
  }

  /**
   * Dates are cloned so the copy holds its own Date object. An ObjectId is not assigned here but
   * in the callback given to copyReference, so value stays null until the session hands over the
   * resolved handle. Every other type shares src.value as is.
   */
  public DataValue(DataValue src, DatabaseSession session) {
    this.name = src.name;
    this.flags = src.flags;
    this.type = src.type;
    this.unit = src.unit;
    this.tag = src.tag;
    this.label = src.label;

    switch (type) {
      case Unknown:
        value = src.value;
        break;
      case Long:
        value = src.value;
        break;
      case Double:
        value = src.value;
        break;
      case String:
        //noinspection ConstantConditions
        value = src.value;
        break;
      case General:
        //noinspection ConstantConditions
        value = src.value;
        break;
      case Date:
        //noinspection ConstantConditions
        value = src.value == null ? null : ((Date)src.value).clone();
        break;
      case Point2D:
        //noinspection ConstantConditions
        value = src.value;
        break;
      case Point3D:
        //noinspection ConstantConditions
        value = src.value;
        break;
      case ObjectId:
        //noinspection ConstantConditions
        session.copyReference((Handle)src.value, DatabaseSession.CreateMode.SharedCreate, (handle, resolvedValue) -> value = resolvedValue);
        break;
      case Buffer:
        //noinspection ConstantConditions
        value = src.value;
        break;
      case ResultBuffer:
        //noinspection ConstantConditions
        value = src.value;
        break;
    }
  }

  @Override
  public DataValue visit(DatabaseSession session) {
    return new DataValue(this, session);
  }

  /**
   * Type and value are set together with no check that the value's class fits the type, while
   * writeTo casts the value according to the type.
   */
  public void setTypeAndValue(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public void setLong(int value) {
    setTypeAndValue(ValueType.Long, value);
  }

  public void setDouble(double value) {
    setTypeAndValue(ValueType.Double, value);
  }

  public void setString(String value) {
    setTypeAndValue(ValueType.String, value);
  }

  public void setDate(Date value) {
    setTypeAndValue(ValueType.Date, value);
  }

  /**
   * Stores the result of resolve, not the point that was passed in.
   */
  public void setPoint2D(PlanePoint value) {
    setTypeAndValue(ValueType.Point2D, value.resolve());
  }

  /**
   * Stores the result of mutableCopy, not the point that was passed in.
   */
  public void setPoint3D(Point3 value) {
    setTypeAndValue(ValueType.Point3D, value.mutableCopy());
  }

  public void setObjectId(Handle value) {
    setTypeAndValue(ValueType.ObjectId, value);
  }

  public void setLabel(String value) {
    label = value;
  }

  public void setTag(String value) {
    tag = value;
  }

  public void setUnit(UnitType value) {
    unit = value;
  }

  public ValueType getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  private final String name;
  private Iterables<ValueFlag> flags;
  private ValueType type;
  private Object value;
  private UnitType unit;
  private String tag;
  private String label;

  // Before 2007 the value ends with its data, later versions use an end marker.
  private void finishIfNeeded(ParseContext context) {
    if (!context.getVersion().isAtLeast(DocumentVersion.V2007)) {
      ReaderStacks.popReader(context);
    }
  }

  @Override
  public boolean readObject(ParseContext context) {
    return true;
  }

  @Override
  public boolean readDouble(short groupCode, double value, ParseContext context) {
    // Points arrive one coordinate per group, each folded into the stored point by
    // AxisScaling.withCoordinate. For a Point2D, code 21 completes the point. For a Point3D, codes
    // 11 and 21 fall through to the Z case, which stores them and ends the value only at 31.
    switch (groupCode) {
      case 11: // X coordinate
      case 21: // Y coordinate
        if (type == ValueType.Point2D) {
          this.value = AxisScaling.withCoordinate((PlanePoint)this.value, groupCode, value);
          if (type == ValueType.Point2D && groupCode == 21) {
            finishIfNeeded(context);
          }
          return true;
        }
        // fall through for 3D points
      case 31: // Z coordinate
        if (type == ValueType.Point3D) {
          this.value = AxisScaling.withCoordinate((Point3)this.value, groupCode, value);
          // A 3D point is complete only after its Z coordinate arrives.
          if (groupCode == 31) {
            finishIfNeeded(context);
          }
          return true;
        }
        break;
      case 140: // Double value
        if (type == ValueType.Double) {
          this.value = value;
          finishIfNeeded(context);
          return true;
        }
        break;
    }
    // Any group that does not fit the current type is logged and rejected, e.g. code 140 while the
    // type is Long.
    Debug.debug("%0 value for %1 data!", groupCode, type);
    return false;
  }

  @Override
  public boolean readShort(short groupCode, short value, ParseContext context) {
    Debug.debug("%0 value for %1 data!", groupCode, type);
    return false;
  }

  @Override
  public boolean readInt(short groupCode, int value, ParseContext context) {
    switch (groupCode) {
      case 90: // Type
        // Codes that match no constant fall back to Unknown, e.g. 3, which is not one of the
        // single-bit codes.
        type = ValueType.fromCodeOrDefault(value, ValueType.Unknown);
        return true;
      case 91: // Value of type Unknown
        this.value = value;
        return true;
      case 92: // Number of bytes for binary data
        // The byte count is kept only for Date values, and it goes into the context under a fixed
        // key rather than onto this object.
        switch (type) {
          case Date:
            context.put("DataValue#numBytes", value);
            return true;
        }
        break;
      case 93: // Flags
        // Flag codes 0 and 1 map to the shared sets; any other code is decoded from its bits.
        flags = ValueFlag.ofCode(value);
        return true;
      case 94: // Unit
        // Read as an ordinal, which is how writeTo stores the unit.
        unit = UnitType.fromIndexOrDefault(value, UnitType.None);
        return true;
      case 190: // Long value
        if (type == ValueType.Long) {
          this.value = value;
          finishIfNeeded(context);
          return true;
        }
        break;
    }
    Debug.debug("%0 value for %1 data!", groupCode, type);
    return false;
  }

  @Override
  public boolean readLong(short groupCode, long value, ParseContext context) {
    Debug.debug("%0 value for %1 data!", groupCode, type);
    return false;
  }

  @Override
  public boolean readString(short groupCode, String value, ParseContext context) {
    switch (groupCode) {
      case 1: // String
      case 3: // String
        if (type == ValueType.String || type == ValueType.General) {
          // Long strings come in several chunks, each appended to what is already stored: "ab"
          // then "cd" leave "abcd". Code 1 carries the last chunk, so before 2007 it also ends the
          // value.
          this.value = this.value != null ? this.value + value : value;
          if (groupCode == 1 && !context.getVersion().isAtLeast(DocumentVersion.V2007)) {
            finishIfNeeded(context);
          }
          return true;
        }
        break;
      case 300: // Tag
        tag = value;
        return true;
      case 301: // Name
        // Accepted only when it equals the name this value was built with; any other name falls
        // through to the rejection.
        if (value.equals(name)) {
          return true;
        }
        break;
      case 302: // Label
        label = value;
        return true;
      case 304: // End marker
        // The end marker pops the reader whatever the version, since only newer input writes it.
        if (value.equals("ACVALUE_END")) {
          ReaderStacks.popReader(context);
          return true;
        }
        break;
      case 330: // Object
        // The handle is resolved later. The value is set once the context reports the object, so
        // reading may end before value is filled.
        context.onResolved(Long.valueOf(Handle.parseHandle(value)), object -> this.value = object);
        finishIfNeeded(context);
        return true;
    }
    Debug.debug("%0 value for %1 data!", groupCode, type);
    return false;
  }

  @Override
  public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
    switch (groupCode) {
      case 310:
        if (type == ValueType.Date) {
          value = ConversionUtils.decodeDate(data);
          finishIfNeeded(context);
          // Returns false when decoding yields null, although for pre-2007 input the reader has
          // already been popped by then.
          return value != null;
        }
        break;
    }
    return false;
  }

  @Override
  public void readChild(ParseContext context, ReaderHandler child) {
  }

  @Override
  public void collectChildren(PreparationListener preparationListener) {
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    final boolean newFormat = writer.getVersion().isAtLeast(DocumentVersion.V2007);

    if (name != null) {
      writer.writeString(301, name);
    }
    // Flags, unit, tag, label and the end marker appear only in the 2007-and-later layout, which
    // readInt and readString accept in any version.
    if (newFormat) {
      writer.writeFlags(93, flags);
    }

    writer.writeInt(90, type.getCode());

    // A value flagged Empty writes only its name, flags and type, plus the trailing fields in the
    // new format.
    if (!flags.contains(ValueFlag.Empty)) {
      switch (type) {
        case Unknown:
          // A non-numeric or null Unknown value is written as 0.
          writer.writeInt(91, value != null && value instanceof Number ? ((Number)value).intValue() : 0);
          break;
        case Long:
          writer.writeInteger(190, (Integer) value);
          break;
        case Double:
          //noinspection ConstantConditions
          writer.writeDouble(140, (double) value);
          break;
        case String:
          // no break..
        case General:
          // String and General share the chunked writer over codes 1 and 3, which readString joins
          // back by appending.
          AbstractDbObject.writeLongString(writer, 1, 3, (String) value);
          break;
        case Date:
          final Date date = (Date) value;
          if (date == null) {
            // A null date is written as a zero byte count with no 310 group.
            writer.writeInt(92, 0);
          } else {
            final byte[] bytes = ConversionUtils.encodeDate(date);
            writer.writeInt(92, bytes.length);
            writer.writeBytes(310, bytes);
          }
          break;
        case Point2D:
          // A null point is written as the origin; the 3D case below does the same.
          final PlanePoint point2D = value == null ? PlanePoint.ORIGIN : (PlanePoint) value;
          writer.writePoint2D(11, point2D);
          break;
        case Point3D:
          final Point3 point3D = value == null ? Point3.ORIGIN : (Point3) value;
          writer.writePoint3D(11, point3D);
          break;
        case ObjectId:
          writer.writeObjectId(330, (Handle) value);
          break;
      }
    }

    if (newFormat) {
      // Written as an ordinal and read back through UnitType.fromIndexOrDefault.
      writer.writeInt(94, unit.ordinal());
      writer.writeString(300, tag);
      writer.writeString(302, label);
      // This marker is what readString's 304 case waits for before it pops the reader.
      writer.writeString(304, "ACVALUE_END");
    }
  }

  /**
   * Only object-id values contribute a handle; every other type adds nothing.
   */
  public void collectHandles(CopyTarget.CopyVisitor collector) {
    if (type == ValueType.ObjectId) {
      collector.add((Handle) value);
    }
  }

}
