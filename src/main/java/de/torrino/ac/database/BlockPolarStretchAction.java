/*
 * Models a polar stretch action that holds six grip index entries, a list of handles and an index
 * set, along with points, point associations, line associations, an angle and an offset kept in
 * superclass fields. The four readers act only under the "AcDbBlockPolarStretchAction" subclass
 * context. Count groups empty and presize their list, and the item groups that follow append to
 * it. Each point or line association group creates a group object, appends it, and stores it in
 * the context under one shared key, so the 75, 79 and 76 groups that follow add indexes to the
 * association read last. writeProperties writes each count directly before its items. copyFrom
 * resolves the entries, copies handle references through the session and copies the index set.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.PrimitiveIterator;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.Grips.GripIndex;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.Axis;
import unnamed.DoubleUtil;
import unnamed.IndexSet;
import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.TrackingWriter;

/**
 * ACTION ENTITY <br>
 * AcDbBlockPolarStretchAction
 */
public class BlockPolarStretchAction extends PolarActionBase<BlockPolarStretchAction> {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //
    private final ObjectIndexable<GripIndex> entries = ObjectIndexable.generate(6, GripIndex::new);
    /**
     * Filled from 331 groups as the context resolves each handle. writeProperties counts it under
     * 72, and collectHandles reports it to copy visitors.
     */
    private final ArrayList<Handle> handles = new ArrayList<>();
    /**
     * The set is replaced rather than changed: a 77 group resets it to empty, and each 91 group
     * stores the set that with(value) returns.
     */
    private IndexSet indexSet = IndexSet.empty();
    //
    // Fields
    //////////////////////////////////////////////////////////////////////////////

    public BlockPolarStretchAction(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
        super.copyFrom(target, session);
        BlockPolarStretchAction other = (BlockPolarStretchAction) target;

        // As in the move action, the source entries pass through GripIndex::resolve before setFrom
        // loads them into this object's six-entry container.
        this.entries.setFrom(
            Lists.map(other.entries, GripIndex::resolve));

        for (final Handle handle : other.handles) {
            // Each source handle goes to the session with SharedCreate. The callback receives the
            // new handle and appends it, so this list grows only when the session invokes that
            // callback.
            session.copyReference(handle, DatabaseSession.CreateMode.SharedCreate, (oldHandle, newHandle) -> this.handles.add(newHandle));
        }

        // The index set is copied through IndexSet.copyOf rather than by taking the source's
        // reference.
        this.indexSet = IndexSet.copyOf(other.indexSet);
    }

    @Override
    public boolean readString(final short code, String value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarStretchAction")) {
            switch (code) {
            case 100: // Subclass marker (this class’s name)
            case 1001: // APPID (fixed)
                break;

            // Codes 301 to 306 name entries 0 to 5 by offset; for example, 304 - 301 = 3 names the
            // fourth entry.
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
                // Index name
                this.entries.get(code - 301).name = value;
                return true;

            // The handle string is parsed and resolved through the context, and handles::add
            // receives the resolved handle when the context delivers it.
            case 331:
                // Handle
                context.resolveHandle(Handle.parseHandle(value), handles::add);
                return true;

            // Each 332 group starts a new point association. The group is appended to
            // referenceGroups at once, gets its object reference when the handle resolves, and
            // becomes the pending association that later 75 and 76 groups update.
            case 332:
                // Point association handle
                final ReferenceGroup pointAssociation = new ReferenceGroup();
                referenceGroups.add(pointAssociation);
                context.resolveHandle(Handle.parseHandle(value), pointAssociation::setObjectRef);
                context.storeAssociation("AcDbBlockPolarStretchAction.Assoc", pointAssociation);
                return true;

            default:
                return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readInt(final short code, int value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarStretchAction")) {
            switch (code) {
            // Index set entries arrive one per 91 group and accumulate in the set.
            case 91: // Index set entry
                this.indexSet = this.indexSet.with(value);
                return true;

            // Codes 92 to 97 set the index IDs of entries 0 to 5; for example, 95 - 92 = 3 sets
            // the fourth entry.
            case 92: // Index ID
            case 93: // Index ID
            case 94: // Index ID
            case 95: // Index ID
            case 96: // Index ID
            case 97: // Index ID
                this.entries.get(code - 92).index = value;
                return true;

            // Code 98 starts a line association holding the int. It is stored under the same key
            // as point associations, so the following 79 and 76 groups go to whichever association
            // came last.
            case 98: // Index ID
                final IntGroup lineAssociation = new IntGroup(value);
                intGroups.add(lineAssociation);
                context.storeAssociation("AcDbBlockPolarStretchAction.Assoc", lineAssociation);
                return true;

            default:
                return false;
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarStretchAction")) {
            switch (code) {
            // Each count group empties its list before reserving capacity, so items read before a
            // repeated count group are discarded.
            case 72: // Number of handles
                this.handles.clear();
                this.handles.ensureCapacity(DoubleUtil.toCount(value));
                return true;

            case 73: // Number of points
                this.vectors.clear();
                this.vectors.ensureCapacity(DoubleUtil.toCount(value));
                return true;

            case 74: // Number of point associations
                this.referenceGroups.clear();
                this.referenceGroups.ensureCapacity(DoubleUtil.toCount(value));
                return true;

            case 75: // Index count of the current association
            case 79:
                // Groups 75 and 79 start the index list of the pending point or line association,
                // which is emptied before its 76 groups follow; with none stored they are rejected
                // and logged.
                final CodeGroup associationCursor = context.findAssociation("AcDbBlockPolarStretchAction.Assoc", CodeGroup.class);
                if (associationCursor == null) {
                    Debug.debug("# Association points out of sync!");
                    return false;
                }
                associationCursor.reset();
                return true;

            // Each 76 group appends one index to the pending association; with no association
            // stored, the group is logged and rejected.
            case 76: // Index of the current association
                final CodeGroup assocCursor = context.findAssociation("AcDbBlockPolarStretchAction.Assoc", CodeGroup.class);
                if (assocCursor == null) {
                    Debug.debug("# Association points out of sync!");
                    return false;
                }
                assocCursor.addCode(DoubleUtil.toCount(value));
                return true;

            // The count itself is not kept; the set is emptied and then refilled one 91 group at a
            // time.
            case 77: // Number of index IDs
                this.indexSet = IndexSet.empty();
                return true;

            case 78: // Number of line associations
                this.intGroups.clear();
                this.intGroups.ensureCapacity(value);
                return true;

            default:
                // Unmatched shorts go to the superclass even inside this subclass context, so
                // shorts the superclass handles still reach it.
                return super.readShort(code, value, context);
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, double value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarStretchAction")) {
            switch (code) {
            // Points arrive as X then Y: 1011 appends (x, 0) and 1021 replaces the last point's Y.
            // For example, 1011 = 3.0 followed by 1021 = 4.0 leaves (3.0, 4.0), while a 1021
            // before any 1011 is logged and returns false.
            case 1011: // X value of point
                vectors.add(new PlanePointImpl(value, 0d));
                return true;

            case 1021: // Y value of point
                int i = vectors.size() - 1;
                if (i < 0) {
                    Debug.debug("Groups out of sync!");
                    return false;
                }
                vectors.set(i, vectors.get(i).withCoordinate(Axis.Y, value));
                return true;

            case 140: // Angle in radians
                angle = Angle.fromRadians(value);
                return true;

            case 141: // Distance
                this.offset = value;
                return true;

            default:
                return false;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockPolarStretchAction");

        // Writes the same paired codes the readers subtract from: i = 0 writes 92 and 301, and i =
        // 5 writes 97 and 306.
        int i = 0;
        for (final GripIndex gripIndex : entries) {
            writer.writeInt(92 + i, gripIndex.getIndex());
            writer.writeString(301 + i, gripIndex.getName());
            ++i;
        }

        // Each list is written as its count group followed by its items, mirroring the count
        // groups readShort uses to empty and presize the lists.
        writer.writeCount(73, vectors.size());
        for (final PlanePoint point : vectors) {
            writer.writePoint2(1011, point);
        }

        writer.writeCount(72, handles.size());
        for (final Handle handle : handles) {
            writer.writeHandle(331, handle);
        }

        writer.writeCount(74, referenceGroups.size());
        // For each point association, the 332 handle comes first, then writeCodes receives 75 and
        // SHORT_76_FACTORY, the counterparts of the 75 and 76 groups readShort accepts.
        for (final ReferenceGroup pointAssociation : referenceGroups) {
            writer.writeHandle(332, pointAssociation.getObjectRef());
            pointAssociation.writeCodes(writer, 75, SHORT_76_FACTORY);
        }

        writer.writeCount(78, intGroups.size());
        // Line associations follow the same pattern: the 98 value first, then their index codes
        // started by 79.
        for (final IntGroup lineAssociation : intGroups) {
            writer.writeInt(98, lineAssociation.getValue());
            lineAssociation.writeCodes(writer, 79, SHORT_76_FACTORY);
        }

        writer.writeDouble(141, offset);
        writer.writeDouble(140, angle.toRadians());

        // The index set is written as a 77 count followed by one 91 group per entry, in the set's
        // iteration order.
        writer.writeCount(77, indexSet.size());
        final PrimitiveIterator.OfInt iterator = indexSet.intIterator();
        while (iterator.hasNext()) {
            writer.writeInt(91, iterator.nextInt());
        }
    }

    public ObjectIndexable<GripIndex> getEntries() {
        return entries;
    }

    public List<Handle> getHandles() {
        // Returns the live list, so changes a caller makes to it are written and collected.
        return handles;
    }

    /**
     * Supports the {@link Visitor} pattern
     * <p>
     *
     * @param visitor the visitor to call
     */
    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Duplicating is not supported for this object.
     * <p>
     *
     * @param drawing the target drawing to create the duplicate for
     *
     * @return always {@code null}
     */
    public BlockPolarStretchAction createDuplicate(final Drawing drawing) {
        return null;
    }

    protected BlockPolarStretchAction newInstance(final Drawing drawing) {
        return new BlockPolarStretchAction(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // A class entry is required for every document version.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Various Entity
    //

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return Geometry.registry;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.DEFAULT;
    }

    @Override
    public String getTypeName() {
        return "BLOCKPOLARSTRETCHACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockPolarStretchAction";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected void collectHandles(CopyVisitor visitor) {
        // Adds this object's handles after the superclass handles so a copy visitor also covers
        // the 331 references.
        super.collectHandles(visitor);
        visitor.addAllHandles(this.handles);
    }

    @Override
    protected BlockPolarStretchAction createEntity(final Drawing drawing) {
        return createDuplicate(drawing);
    }

    @Override
    public BlockPolarStretchAction createEmpty(final Drawing drawing) {
        // Builds a fresh, empty instance through newInstance.
        return newInstance(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
