/*
 * Adds two points, a grip node chain, an anchor mode and four GripPoint node lists to a block
 * parameter, parsed from codes inside the AcDbBlock2PtParameter subclass. Each GripPoint is
 * addressed by code offset: shorts 171 to 174 pre-size it, ints 92 to 95 append a GripIndex and
 * strings 301 to 304 name the node appended last. writeProperties emits the points, the chain with
 * its count, the four lists and the mode's ordinal; copyFrom rebuilds the four lists from resolved
 * copies and carries the rest over.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Grips.GripIndex;
import de.torrino.ac.database.Grips.GripPoint;
import unnamed.ElementAccess;
import unnamed.PathChain;
import unnamed.IntList;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.ListLike;
import unnamed.TrackingWriter;

public abstract class BlockTwoPointParameter<T extends BlockTwoPointParameter<T>> extends BlockParameter<T> {

  /**
   * Stored as its position in declaration order: StartPoint 0, MidPoint 1.
   */
  public enum Anchor {
    StartPoint,
    MidPoint;

    public static final ListLike<Anchor> ALL = ListLike.of(Anchor.values());

    public static Anchor fromIndex(int index, Anchor defaultValue) {
      // ALL is built from values(), so this lookup inverts the ordinal written under 177;
      // defaultValue goes to ElementAccess.getOrDefault as the fallback.
      return ElementAccess.getOrDefault(ALL, index, defaultValue);
    }

  }

  private Point3 firstPoint = Point3.ORIGIN;
  private Point3 secondPoint = Point3.ORIGIN;
  /**
   * Filled by 91 entries; its size is written under 170.
   */
  private PathChain gripNodes = PathChain.empty();
  private Anchor mode = Anchor.StartPoint;
  private ListLike<GripPoint> points = ListLike.of(
      new GripPoint(), new GripPoint(), new GripPoint(), new GripPoint()
  );

  protected BlockTwoPointParameter(final Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    final BlockTwoPointParameter<?> btpp = (BlockTwoPointParameter) target;
    firstPoint = btpp.firstPoint;
    secondPoint = btpp.secondPoint;
    gripNodes = btpp.gripNodes;
    mode = btpp.mode;
    points = ListLike.of(
        btpp.points.get(0).resolve(),
        btpp.points.get(1).resolve(),
        btpp.points.get(2).resolve(),
        btpp.points.get(3).resolve());
  }

  @Override
  public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock2PtParameter")) {
      switch (groupCode) {
        case 100:
          break;
        case 301: // gripNodeHandle1
        case 302: // gripNodeHandle2
        case 303: // gripNodeHandle3
        case 304: // gripNodeHandle4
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
    if (ctx.matchesSubclass("AcDbBlock2PtParameter")) {
      switch (groupCode) {
        // The stored count is ignored because the chain grows with each 91 entry.
        case 170:
          return true;
        case 171: // gripNodeIdx1
        case 172: // gripNodeIdx2
        case 173: // gripNodeIdx3
        case 174: // gripNodeIdx4
          // Offset by 171 because 170 here belongs to the chain count; for example, 173 pre-sizes
          // points.get(2).
          points.get(groupCode - 171).ensureCapacity(value);
          return true;
        case 177: // anchor mode
          // The current mode is passed as the fallback value.
          mode = Anchor.fromIndex(value, mode);
          return true;
        default:
          return false;
      }
    }
    return super.readShort(groupCode, value, ctx);
  }

  @Override
  public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock2PtParameter")) {
      switch (groupCode) {
        case 91:
          gripNodes = gripNodes.appendTo(value);
          return true;
        case 92:
        case 93:
        case 94:
        case 95:
          // Example: code 94 with value 3 appends GripIndex(3) to points.get(2).
          points.get(groupCode - 92).addNode(new GripIndex(value));
          return true;
      }
    }
    // Int codes without a case, inside the subclass or outside it, fall through to super.readInt
    // instead of returning false.
    return super.readInt(groupCode, value, ctx);
  }

  @Override
  public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlock2PtParameter")) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030:
          firstPoint = AxisScaling.withCoordinate(firstPoint, groupCode, value);
          return true;
        case 1011:
        case 1021:
        case 1031:
          secondPoint = AxisScaling.withCoordinate(secondPoint, groupCode, value);
          return true;
      }
    }
    // As in readInt, doubles without a case reach the parent even inside this subclass.
    return super.readDouble(groupCode, value, ctx);
  }

  @Override
  protected void writeProperties(final TrackingWriter writer) {
    super.writeProperties(writer);
    writeOptionalString(writer, "AcDbBlock2PtParameter");
    writer.writePoint3(1010, firstPoint);
    writer.writePoint3(1011, secondPoint);
    // The count goes out as a short, while the 91 entries that follow are ints.
    writer.writeShort(170, gripNodes.size());
    for (Integer gn : gripNodes) {
      writer.writeInt(91, gn);
    }
    int index = 0;
    for (GripPoint p : points) {
      p.writeNodes(writer, 171 + index, 92 + index, 301 + index);
      index++;
    }
    // The ordinal written here is what Anchor.fromIndex reads back under 177.
    writer.writeShort(177, mode.ordinal());
  }

  public void setFirstPoint(final Point3 firstPoint) {
    this.firstPoint = firstPoint;
  }

  public void setSecondPoint(final Point3 secondPoint) {
    this.secondPoint = secondPoint;
  }

  public void setGripNodes(final IntList gripNodes) {
    this.gripNodes = PathChain.formatIntList(gripNodes);
  }

  public Anchor getMode() {
    return mode;
  }

  public void setMode(final Anchor mode) {
    this.mode = mode;
  }

  public ListLike<GripPoint> getPoints() {
    return points;
  }

}
