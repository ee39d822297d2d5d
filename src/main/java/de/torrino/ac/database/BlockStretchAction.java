/*
 * Models a stretch action of a dynamic block: two grip references, a list of 2D vectors, reference
 * groups and integer groups that each carry attached codes, an offset, an angle and an axis mode.
 * Parsing is stateful. A 331 or 95 group opens a new group and stores it in the parse context as
 * the current association, and the 94, 74 and 76 codes that follow act on that stored group.
 * writeProperties emits the same structures in nested order, with each list preceded by its count.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.Axis;
import unnamed.Angle;
import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.TrackingWriter;
import unnamed.DoubleUtil;

public class BlockStretchAction extends PolarActionBase<BlockStretchAction> {
    private final ObjectIndexable<Grips.GripIndex> points = ObjectIndexable.generate(2, Grips.GripIndex::new);
    /**
     * Set from code 280 and written back as its ordinal.
     */
    private BlockAction.Axes mode = BlockAction.Axes.Both;

    public BlockStretchAction(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget<?> target, final DatabaseSession session) {
        super.copyFrom(target, session);
        final BlockStretchAction other = (BlockStretchAction) target;
        // Only the two grip entries and the mode are copied here; the vectors and groups are not
        // touched in this method.
        this.points.setFrom(Lists.map(other.points, Grips.GripIndex::resolve));
        this.mode = other.mode;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        if (context.isClass("AcDbBlockStretchAction")) {
            switch (code) {
                case 301:
                case 302:
                    // Code 301 fills the first grip entry and 302 the second.
                    points.get(code - 301).name = value;
                    return true;
                case 331: {
                    // The group joins the list at once, and its object reference is filled in
                    // later when the parse context resolves the deferred handle.
                    final ReferenceGroup assoc = new ReferenceGroup();
                    this.referenceGroups.add(assoc);
                    context.deferHandle(Handle.parseHandle(value), assoc::setObjectRef);
                    // Stored under the shared attachment key, so the 94, 74 and 76 groups that
                    // follow find this group as the current one; the next 331 or 95 replaces it.
                    context.putAttachment("AcDbBlockStretchAction.Assoc", assoc);
                    return true;
                }
                case 100: // subclass marker, handled by superclass
                case 1001: // same with application name
                    break;
                default:
                    return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.isClass("AcDbBlockStretchAction")) {
            switch (code) {
                case 92:
                case 93:
                    // Code 92 sets the index of the first grip entry and 93 the second, pairing
                    // with names 301 and 302.
                    points.get(code - 92).index = value;
                    return true;
                case 94: {
                    // Appends the code to whichever group the last 331 or 95 stored; a 94 that
                    // arrives before any such group is logged and rejected with false.
                    final CodeGroup link = context.getAttachment("AcDbBlockStretchAction.Assoc", CodeGroup.class);
                    if (link != null) {
                        link.addCode(value);
                    } else {
                        Debug.error("# Association points out of sync!");
                        return false;
                    }
                }
                return true;
                case 95: {
                    // Unlike 331, the integer group needs no deferred lookup, because its value is
                    // read directly.
                    final IntGroup indexed = new IntGroup(value);
                    this.intGroups.add(indexed);
                    context.putAttachment("AcDbBlockStretchAction.Assoc", indexed);
                    return true;
                }
            }
            return false;
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.isClass("AcDbBlockStretchAction")) {
            switch (code) {
                case 74:
                case 76: { // 74 and 76 are treated equally
                    // Codes 74 and 76 reset the current group; without a preceding 331 or 95 the
                    // read is logged and rejected.
                    final CodeGroup link = context.getAttachment("AcDbBlockStretchAction.Assoc", CodeGroup.class);
                    if (link != null) {
                        link.reset();
                    } else {
                        Debug.error("# Association points out of sync!");
                        return false;
                    }
                }
                return true;
                case 72:
                    this.vectors.clear();
                    // The list is emptied and capacity is reserved from DoubleUtil.count of the
                    // value; the entries themselves come from the 1011 and 1021 groups that
                    // follow.
                    this.vectors.ensureCapacity(DoubleUtil.count(value));
                    return true;
                case 73:
                    this.referenceGroups.clear();
                    this.referenceGroups.ensureCapacity(DoubleUtil.count(value));
                    return true;
                case 75:
                    this.intGroups.clear();
                    this.intGroups.ensureCapacity(value);
                    return true;
                case 280:
                    this.mode = BlockAction.Axes.fromIndex(value, mode);
                    return true;
            }
        }
        // Unlike the other readers, an unmatched short inside this subclass still reaches the
        // superclass instead of being rejected.
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.isClass("AcDbBlockStretchAction")) {
            switch (code) {
                case 1011:
                    // Each 1011 starts a new vector with its X value, and Y stays 0.0 until a 1021
                    // supplies it.
                    this.vectors.add(new PlanePointImpl(value, 0.0));
                    return true;
                case 1021:
                    // Code 1021 must follow a 1011 because it overwrites Y of the last vector;
                    // with an empty list it logs an error and returns false.
                    final int i = vectors.size() - 1;
                    if (i < 0) {
                        Debug.error("Groups out of sync!");
                        return false;
                    } else {
                        final PlanePoint p = vectors.get(i);
                        vectors.set(i, p.withCoordinate(Axis.Y, value));
                    }
                    return true;
                case 140:
                    this.offset = value;
                    return true;
                case 141:
                    this.angle = Angle.of(value);
                    return true;
            }
            return false;
        }
        return super.readDouble(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockStretchAction");
        // Indices and names are interleaved per entry: 92 and 301 for the first grip, then 93 and
        // 302 for the second.
        int i = 0;
        for (final Grips.GripIndex entry : this.points) {
            writer.writeInt(92 + i, entry.getIndex());
            writer.writeString(301 + i, entry.getName());
            i++;
        }
        writer.writeCount(72, this.vectors.size());
        for (final PlanePoint vector : this.vectors) {
            writer.writePoint2D(1011, vector);
        }
        writer.writeCount(73, this.referenceGroups.size());
        for (final ReferenceGroup association : this.referenceGroups) {
            writer.writeHandle(331, association.getObjectRef());
            // Each reference group writes its handle under 331 and then its codes through
            // writeCodes with 74 and INT_94_FACTORY.
            association.writeCodes(writer, 74, INT_94_FACTORY);
        }
        writer.writeCount(75, this.intGroups.size());
        for (final IntGroup indexed : this.intGroups) {
            writer.writeInt(95, indexed.getValue());
            // Integer groups follow the same pattern, with the value under 95 and the codes
            // introduced by 76.
            indexed.writeCodes(writer, 76, INT_94_FACTORY);
        }
        writer.writeDouble(140, this.offset);
        writer.writeDouble(141, this.angle.radians());
        // Stored as the ordinal, so reordering the Axes constants would change the number that
        // files record.
        writer.writeShort(280, this.mode.ordinal());
    }

    public ObjectIndexable<Grips.GripIndex> getPoints() {
        return points;
    }

    public BlockAction.Axes getMode() {
        return mode;
    }

    public void setMode(final BlockAction.Axes mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockStretchAction copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockStretchAction newInstance(final Drawing drawing) {
        return new BlockStretchAction(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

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
        return EntityType.BLOCK_ACTION;
    }

    @Override
    public String getTypeName() {
        return "BLOCKSTRETCHACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockStretchAction";
    }

    @Override
    protected BlockStretchAction createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    protected BlockStretchAction createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
