/*
 * Adds a single point, one grip node number and two GripPoint node lists to a block parameter,
 * parsed from codes inside the AcDbBlock1PtParameter subclass. For each GripPoint, a 170/171 short
 * pre-sizes it, each 91/92 int appends a GripIndex, and a 301/302 string names the node appended
 * last, so the code's offset selects list 0 or 1. writeProperties and collectProperties walk both
 * lists with the same offsets, and copyFrom rebuilds the pair from resolved copies.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Grips.GripIndex;
import de.torrino.ac.database.Grips.GripPoint;
import de.torrino.ac.database.Geometry.GeometryNode;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.ListLike;
import unnamed.TrackingWriter;

public abstract class BlockOnePointParameter<T extends BlockOnePointParameter<T>> extends BlockParameter<T> {

  private Point3 point = Point3.ORIGIN;
  private int gripNode;
  /**
   * Holds two entries from creation on; the read methods index into it with an offset of 0 or 1.
   */
  private ListLike<GripPoint> points = ListLike.of(new GripPoint(), new GripPoint());

  protected BlockOnePointParameter(final Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    final BlockOnePointParameter<?> bpp = (BlockOnePointParameter) target;
    point = bpp.point;
    gripNode = bpp.gripNode;
    points = ListLike.of(
        bpp.points.get(0).resolve(),
        bpp.points.get(1).resolve());
  }

  @Override
  public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock1PtParameter")) {
      switch (groupCode) {
        case 100:
          break;
        case 301: // gripNodeHandle1
        case 302: // gripNodeHandle2
          // Names the node most recently added by 91/92, so a name must follow its index in the
          // record; 302 targets points.get(1).
          points.get(groupCode - 301).getLastNode().name = value;
          return true;
        default:
          return false;
      }
    }
    return super.readString(groupCode, value, ctx);
  }

  @Override
  public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock1PtParameter")) {
      switch (groupCode) {
        case 170: // gripNodeIdx1
        case 171: // gripNodeIdx2
          points.get(groupCode - 170).ensureCapacity(value);
          return true;
        default:
          return false;
      }
    }
    return super.readShort(groupCode, value, ctx);
  }

  @Override
  public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock1PtParameter")) {
      switch (groupCode) {
        case 91:
        case 92:
          // Example: code 92 with value 7 appends GripIndex(7) to points.get(1).
          points.get(groupCode - 91).addNode(new GripIndex(value));
          return true;
        case 93: // grip node
          // Kept as a number and turned into a node through lookupNodeType in getGripPoint.
          gripNode = value;
          return true;
        default:
          return false;
      }
    }
    return super.readInt(groupCode, value, ctx);
  }

  @Override
  public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock1PtParameter")) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030:
          point = AxisScaling.withCoordinate(point, groupCode, value);
          // Codes other than these three leave the switch and reach super.readDouble instead of
          // returning false.
          return true;
      }
    }
    return super.readDouble(groupCode, value, ctx);
  }

  @Override
  protected void writeProperties(final TrackingWriter writer) {
    super.writeProperties(writer);
    writeOptionalString(writer, "AcDbBlock1PtParameter");

    writer.writePoint3(1010, point);
    writer.writeInt(93, gripNode);
    int index = 0;
    for (GripPoint p : points) {
      // The three codes advance together for each list, so the second list writes its count,
      // indices and names under 171, 92 and 302.
      p.writeNodes(writer, 170 + index, 91 + index, 301 + index);
      index++;
    }
  }

  @Override
  public void collectProperties(final Consumer<Property> collector) {
    super.collectProperties(collector);
    collector.accept(PropertyFactory.create("infBlock1PtParameter#point", point, 1010, 1020, 1030));
    collector.accept(PropertyFactory.createGroupedSingle("infBlock1PtParameter#gripNode", gripNode, getGripPoint(), 93));
    int index = 0;
    for (GripPoint p : points) {
      p.collectNodeProperties(collector, this::lookupNodeType, index, 91 + index, 301 + index);
      index++;
    }
  }

  public void setGripNode(final int gripNode) {
    this.gripNode = gripNode;
  }

  public GeometryNode getGripPoint() {
    return lookupNodeType(gripNode);
  }

  public void setPoint(final Point3 point) {
    this.point = point;
  }

  /**
   * Returns the field itself, so callers see the same GripPoint objects that reads fill.
   */
  public ListLike<GripPoint> getPoints() {
    return points;
  }

}
