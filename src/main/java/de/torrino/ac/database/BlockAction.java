/*
 * Abstract base for block actions that keeps a chain of grip node numbers, a list of handles to
 * affected entities and a position point, and moves them between group-coded records and the
 * database. Each read method handles its codes only while the parse context is inside the
 * AcDbBlockAction subclass, returns false there for codes it doesn't know, and otherwise defers to
 * the parent. writeProperties emits the same codes after the parent's, with each count ahead of
 * its entries. copyFrom, collectProperties and collectHandles extend the parent's versions so that
 * copies, property listings and handle walks include these fields.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget.CopyVisitor;
import de.torrino.i18n.Messages;
import unnamed.ElementAccess;
import unnamed.PathChain;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

public abstract class BlockAction<T extends BlockAction<T>> extends ActionEntity<T> {

  public enum Axes {
    /*0*/ Both,
    /*1*/ OnlyX,
    /*2*/ OnlyY;

    /**
     * Cached because values() builds a new array on every call.
     */
    private static final Axes[] ALL = Axes.values();

    /**
     * Maps a stored index to a constant by its position in ALL (for example 1 to OnlyX) through
     * ElementAccess.getOrDefault, with defaultValue as the fallback.
     */
    public static Axes fromIndex(final int value, final Axes defaultValue) {
      return ElementAccess.getOrDefault(ALL, value, defaultValue);
    }

  }

  private PathChain gripNodes;
  private final ArrayList<Handle> entities = new ArrayList<>();
  private Point3 position = Point3.ORIGIN;

  protected BlockAction(final Drawing drawing) {
    super(drawing);
    this.gripNodes = PathChain.empty();
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    final BlockAction<?> ba = (BlockAction) target;
    gripNodes = ba.gripNodes;
    entities.ensureCapacity(ba.entities.size());
    for (Handle h : ba.entities) {
      // Each handle goes through the session so the copy's list gets the session's counterpart
      // from the callback, not the source handle h.
      session.copyReference(h, DatabaseSession.CreateMode.SharedCreate, (__, copy) -> entities.add(copy));
    }
    position = ba.position;
  }

  @Override
  public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockAction")) {
      switch (groupCode) {
        // Breaking out of the switch sends the subclass marker on to super.readString instead of
        // claiming it here.
        case 100:
          break;
        case 330:
          // The parsed handle reaches the list through the context, which is given entities::add
          // as its callback.
          ctx.readHandle(Handle.parseHandle(value), entities::add);
          return true;
        default:
          return false;
      }
    }
    return super.readString(groupCode, value, ctx);
  }

  @Override
  public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockAction")) {
      switch (groupCode) {
        case 91:
          // The result of appendTo is assigned back, so each 91 value extends the chain by one in
          // read order.
          gripNodes = gripNodes.appendTo(value);
          return true;
        default:
          return false;
      }
    }
    return super.readInt(groupCode, value, ctx);
  }

  @Override
  public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockAction")) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030: // 3 doubles for 3D point
          // groupCode is passed along so withCoordinate can choose which coordinate of position
          // the value replaces.
          position = AxisScaling.withCoordinate(position, groupCode, value);
          return true;
        default:
          return false;
      }
    }
    return super.readDouble(groupCode, value, ctx);
  }

  @Override
  public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockAction")) {
      switch (groupCode) {
        // Read and dropped: the node chain grows from the 91 entries themselves.
        case 70: // node count
          return true;
        case 71: // entity count
          // Only pre-sizes the list; the entries still arrive one by one under code 330.
          entities.ensureCapacity(value);
          return true;
        default:
          return false;
      }
    }
    return super.readShort(groupCode, value, ctx);
  }

  @Override
  protected void writeProperties(final TrackingWriter writer) {
    super.writeProperties(writer);
    writeOptionalString(writer, "AcDbBlockAction");
    writer.writeCount(70, gripNodes.size());
    for (Integer i : gripNodes) {
      writer.writeInt(91, i);
    }
    writer.writeCount(71, entities.size());
    for (Handle h : entities) {
      writer.writeHandle(330, h);
    }
    writer.writePoint3(1010, position);
  }

  @Override
  public void collectProperties(final Consumer<Property> collector) {
    super.collectProperties(collector);
    int c = 0;
    for (Integer i : gripNodes) {
      // c is pre-incremented, so labels start at 1 for the first node.
      collector.accept(PropertyFactory.createGroupedCoded(Messages.format("nameBlockAction#actionNode", ++c), i.intValue(), lookupNodeType(i), 91));
    }
    c = 0;
    for (Handle h : entities) {
      collector.accept(PropertyFactory.createGroupedCoded(Messages.format("nameBlockAction#actionEntity", ++c), h, h.getOwner(), 330));
    }
    collector.accept(PropertyFactory.create("infBlockAction#actionPosition", position, 1010, 1020, 1030));
  }

  public void setGripNodes(final PathChain gripNodes) {
    this.gripNodes = gripNodes;
  }

  public void addEntity(final Handle handle) {
    entities.add(handle);
  }

  public void setPosition(final Point3 position) {
    // The position is stored through mutableCopy instead of as the reference passed in.
    this.position = position.mutableCopy();
  }

  @Override
  protected void collectHandles(CopyVisitor visitor) {
    super.collectHandles(visitor);
    visitor.addAllHandles(entities);
  }
}
