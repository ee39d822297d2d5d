/*
 * Models a block move action that holds two grip index entries (each an index ID plus a name), a
 * distance multiplier, an angle and an axis selection. readString, readInt, readDouble and
 * readShort handle their codes only under the "AcDbBlockMoveAction" subclass context and otherwise
 * pass the call to the superclass. The two entries map onto paired codes: 92 and 301 for the
 * first, 93 and 302 for the second. writeProperties writes those pairs in entry order, then 140,
 * 141 and 280. copyFrom resolves the source's entries into this object's own container and copies
 * the scalar fields.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.Grips.GripIndex;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * ACTION ENTITY <br>
 * AcDbBlockMoveAction
 */
public class BlockMoveAction extends BlockAction<BlockMoveAction> {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //
    private final ObjectIndexable<GripIndex> entries = ObjectIndexable.generate(2, GripIndex::new);
    /**
     * Defaults to 1.0 when no 140 group is read; written back under 140.
     */
    private double distance = 1.0d;
    /**
     * Held as an Angle, but read from and written to code 141 as radians.
     */
    private Angle unit = Angle.ZERO;
    /**
     * Defaults to Both until a 280 group is read.
     */
    private BlockAction.Axes selection = Axes.Both;
    //
    // Fields
    //////////////////////////////////////////////////////////////////////////////

    public BlockMoveAction(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget target, DatabaseSession session) {
        super.copyFrom(target, session);
        BlockMoveAction other = (BlockMoveAction) target;

        // The source entries are not assigned directly: each source GripIndex passes through
        // GripIndex::resolve, and setFrom loads the mapped list into this object's own fixed
        // container.
        this.entries.setFrom(
            Lists.map(other.entries, GripIndex::resolve));
        this.distance = other.distance;
        this.unit = other.unit;
        this.selection = other.selection;
    }

    public ObjectIndexable<GripIndex> getEntries() {
        // Returns the live container, so changes a caller makes to its entries are what
        // writeProperties writes.
        return entries;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    public void setUnit(final Angle unit) {
        this.unit = unit;
    }

    public Axes getSelection() {
        return selection;
    }

    public void setSelection(final Axes selection) {
        this.selection = selection;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockMoveAction")) {
            switch (code) {
            case 100: // Subclass marker (this class’s name)
            case 1001: // APPID (fixed)
                // Breaking out of the switch sends the marker and APPID groups to the superclass
                // reader.
                break;

            // The entry is chosen by offset: 301 - 301 = 0 sets the first entry's name and 302 -
            // 301 = 1 sets the second.
            case 301:
                // fall-through
            case 302:
                // Index name
                this.entries.get(code - 301).name = value;
                return true;

            default:
                return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockMoveAction")) {
            switch (code) {
            // The same offset rule as the names: 92 sets entry 0's index ID and 93 sets entry 1's,
            // pairing each ID with the name from 301 or 302.
            case 92:
                // fall-through
            case 93:
                // Index ID
                this.entries.get(code - 92).index = value;
                return true;

            default:
                return false;
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockMoveAction")) {
            switch (code) {
            case 140:
                // Distance multiplier
                this.distance = value;
                return true;

            // Code 141 carries radians; Angle.fromRadians turns it into an Angle, and
            // writeProperties turns it back with toRadians.
            case 141:
                // Angle given in radians
                this.unit = Angle.fromRadians(value);
                return true;

            default:
                return false;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockMoveAction")) {
            switch (code) {
            case 280:
                // Axes.fromIndex receives the current selection together with the short.
                // writeProperties writes the ordinal, so the index read here corresponds to the
                // enum ordinal.
                this.selection = Axes.fromIndex(value, this.selection);
                return true;

            default:
                return false;
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockMoveAction");

        // i counts the entries so the two codes advance together: i = 0 writes 92 and 301, and i =
        // 1 writes 93 and 302, the offsets the readers subtract.
        int i = 0;
        for (final GripIndex gripIndex : entries) {
            writer.writeInt(92 + i, gripIndex.getIndex());
            writer.writeString(301 + i, gripIndex.getName());
            ++i;
        }

        writer.writeDouble(140, this.distance);
        writer.writeDouble(141, this.unit.toRadians());
        // The selection is stored as its enum ordinal; for example, the third constant is written
        // as 2.
        writer.writeShort(280, this.selection.ordinal());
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
    public BlockMoveAction createDuplicate(final Drawing drawing) {
        return null;
    }

    protected BlockMoveAction newInstance(final Drawing drawing) {
        return new BlockMoveAction(drawing);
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
        return "BLOCKMOVEACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockMoveAction";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected BlockMoveAction createEntity(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockMoveAction createEmpty(final Drawing drawing) {
        // createEmpty and createEntity both return a new empty instance built by newInstance.
        return newInstance(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
